package com.netease.leihuo.tracker.d;

import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the tracker database that init opens.
 */
public class d {

    private static final d b_3 = new d();

    public volatile com.netease.leihuo.tracker.c.b.a a;

    public static d a() {
        return b_3;
    }

    /**
     * @return the open database, null before init or after destroy
     */
    public static SQLiteDatabase b() {
        com.netease.leihuo.tracker.c.b.a helper = b_3.a;
        if (helper == null || helper.a_3 == null || !helper.a_3.isOpen()) {
            return null;
        }
        return helper.a_3;
    }
}
