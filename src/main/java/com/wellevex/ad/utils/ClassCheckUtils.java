/*
 * Returns true if Class.forName finds the named class; otherwise it prints the trace and returns
 * false.
 */
package com.wellevex.ad.utils;

public class ClassCheckUtils {

    public static boolean classIsExist(String clz){
        boolean result = false;
        try{
            Class.forName(clz);
            result = true;
        }catch (ClassNotFoundException e){
            e.printStackTrace();
        }
        return result;
    }
}
