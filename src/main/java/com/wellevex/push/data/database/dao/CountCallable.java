/*
 * Runs a caller-supplied count-style query on the DAO's database and returns the first column of
 * the first row as an Integer, or 0 when the query yields no row.
 */
package com.wellevex.push.data.database.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class CountCallable implements Callable {
    public final NotificationDaoImpl dao;
    public final RoomSQLiteQuery statement;

    public CountCallable(NotificationDaoImpl notificationDaoImpl, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = notificationDaoImpl;
        this.statement = roomSQLiteQuery;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        Cursor query = DBUtil.query(this.dao.__db, this.statement, false, null);
        try {
            return Integer.valueOf(query.moveToFirst() ? query.getInt(0) : 0);
        } finally {
            // Closing the cursor and releasing the query in finally frees both even if reading
            // throws, so the query object must not be reused after call.
            query.close();
            this.statement.release();
        }
    }
}
