package com.netease.leihuo.tracker.d;

/**
 * The key/value table behind d.e and d.g.
 */
public class c extends com.netease.leihuo.tracker.c.b.b {

    public static final String A = "config";

    @Override
    public String a() {
        return A;
    }

    @Override
    public String b() {
        return "key TEXT PRIMARY KEY, value TEXT";
    }
}
