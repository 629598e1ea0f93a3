/*
 * Stores string settings as rows of the config table through d.b(), replacing the row of a key
 * that already exists. Both methods are synchronized on the class and do nothing while no database
 * is open: writes are dropped and reads return null.
 */
package com.netease.leihuo.tracker.d;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The tracker's key/value store, kept in the config table of the tracker database.
 */
public class e {

    public static synchronized void a(String key, String value) {
        SQLiteDatabase db = d.b();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        db.insertWithOnConflict(c.A, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static synchronized String a(String key) {
        SQLiteDatabase db = d.b();
        if (db == null) {
            return null;
        }
        // A missing key and a stored null value both read back as null.
        Cursor cursor = db.query(c.A, new String[]{"value"}, "key = ?", new String[]{key}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
