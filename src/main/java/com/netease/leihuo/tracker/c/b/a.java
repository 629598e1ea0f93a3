/*
 * Opens a version-1 SQLite database with the tables it is given and keeps the writable handle in
 * a_3. Each b supplies a table name and a column list; onCreate builds the tables, and onUpgrade
 * drops and rebuilds them, so their stored rows are lost.
 */
package com.netease.leihuo.tracker.c.b;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the tracker database and creates its tables.
 */
public class a extends SQLiteOpenHelper {

    public SQLiteDatabase a_3;

    private final b[] b_3;

    public a(Context context, String name, b[] tables) {
        super(context, name, null, 1);
        this.b_3 = tables;
        // Opening the database here runs onCreate on first use, so b_3 has to be assigned before
        // this line.
        this.a_3 = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (b table : b_3) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table.a() + " (" + table.b() + ")");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (b table : b_3) {
            db.execSQL("DROP TABLE IF EXISTS " + table.a());
        }
        onCreate(db);
    }
}
