package com.netease.leihuo.tracker.d;

/**
 * The cached ad of each placement (meta.AdOffline): its raw data and its material.
 */
public class f extends com.netease.leihuo.tracker.c.b.b {

    public static final String A = "ad_offline";

    @Override
    public String a() {
        return A;
    }

    @Override
    public String b() {
        return "id INTEGER PRIMARY KEY AUTOINCREMENT, placement_id TEXT UNIQUE, url TEXT, file_path TEXT, raw TEXT, create_time INTEGER";
    }
}
