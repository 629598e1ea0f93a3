/*
 * Stores n under the first key and n2 under the second; if the keys are equal, n2 wins.
 */
package com.wellevex.crosspromotion;

import java.util.HashMap;

public abstract class MapParamUtils {
    public static void putParams(int n, HashMap hashMap, String string, int n2, String string2) {
        hashMap.put(string, n);
        hashMap.put(string2, n2);
    }
}
