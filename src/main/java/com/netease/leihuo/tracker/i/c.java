package com.netease.leihuo.tracker.i;

/**
 * Prepares the user fields of an event: trimmed, and "" in place of null.
 */
public class c {

    public static String a(String value) {
        return value == null ? "" : value.trim();
    }
}
