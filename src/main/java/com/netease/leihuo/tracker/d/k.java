package com.netease.leihuo.tracker.d;

/**
 * The downloaded ad material files (video, image, icon, end image) by url.
 */
public class k extends com.netease.leihuo.tracker.c.b.b {

    public static final String A = "material";

    @Override
    public String a() {
        return A;
    }

    @Override
    public String b() {
        return "url TEXT PRIMARY KEY, file_path TEXT, create_time INTEGER";
    }
}
