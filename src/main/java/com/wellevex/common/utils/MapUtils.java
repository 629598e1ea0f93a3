/*
 * Copies a string-keyed map into a TreeMap ordered by key, ascending by default or descending on
 * request.
 */
package com.wellevex.common.utils;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class MapUtils {

    /**
     * The result is a new sorted map, and the input is left as it was. Keys compare by
     * String.compareTo, so "B" sorts before "a". A null key in the input throws once putAll
     * reaches the comparator.
     */
    public static Map<String, Object> sortByKey(Map<String, Object> oldMap, final boolean desc) {
        Map<String, Object> naturalOrderSortMap = new TreeMap<String, Object>(new Comparator<String>() {
            @Override
            public int compare(String key1, String key2) {
                if(desc){
                    return key2.compareTo(key1);// desc
                } else {
                    return key1.compareTo(key2);// asc
                }
            }
        });
        naturalOrderSortMap.putAll(oldMap);
        return naturalOrderSortMap;
    }

    public static Map<String, Object> sortByKey(Map<String, Object> oldMap) {
        return sortByKey(oldMap, false);
    }
}
