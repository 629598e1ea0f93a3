/*
 * Declares the event table of the tracker database: a gives its name and b its columns, which the
 * open helper puts into a CREATE TABLE statement.
 */
package com.netease.leihuo.tracker.d;

/**
 * The events waiting for upload.
 */
public class i extends com.netease.leihuo.tracker.c.b.b {

    public static final String A = "event";

    @Override
    public String a() {
        return A;
    }

    @Override
    public String b() {
        return "id INTEGER PRIMARY KEY AUTOINCREMENT, guid TEXT, event_id TEXT, event_name TEXT, event_data TEXT, t_when INTEGER, event_time TEXT, type INTEGER";
    }
}
