/*
 * Reports whether Class.forName can load the named class, returning false only on
 * ClassNotFoundException.
 */
package com.wellevex.common.utils;

public class ClassCheckUtils {

    public static boolean classIsExist(String className){
        boolean result = false;
        try {
            Class classObj = Class.forName(className);
            result = true;
        } catch (ClassNotFoundException e) {
        }
        return result;
    }
}
