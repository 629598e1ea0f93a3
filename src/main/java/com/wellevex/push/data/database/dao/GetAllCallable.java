/*
 * Runs a caller-supplied query and turns every row of its cursor into a NotificationEntity,
 * returning them as a list in cursor order. An empty result gives an empty list, and the query
 * object is released when the call ends.
 */
package com.wellevex.push.data.database.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.wellevex.push.data.database.entity.NotificationEntity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class GetAllCallable implements Callable {
    public final NotificationDaoImpl dao;
    public final RoomSQLiteQuery statement;

    public GetAllCallable(NotificationDaoImpl notificationDaoImpl, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = notificationDaoImpl;
        this.statement = roomSQLiteQuery;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        Cursor query = DBUtil.query(this.dao.__db, this.statement, false, null);
        try {
            // Columns are found by name, so the query may return them in any order, but each of
            // these sixteen names must be present or the lookup throws before any row is read.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "title");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "message");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "trigger_time_mills");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "repeat");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "repeat_time_millis");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "channel_id");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "channel_name");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "priority");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "extra_info");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "create_timestamp");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "large_icon_file_path");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "image_file_path");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "sound");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "inexact");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "tag");
            // Presizing to the row count spares the list from growing while it fills.
            ArrayList arrayList = new ArrayList(query.getCount());
            // The cursor starts before the first row, so moveToNext visits each row once and
            // returns false after the last.
            while (query.moveToNext()) {
                // Text columns go through isNull so SQL NULL becomes Java null; repeat and inexact
                // are stored as integers and any nonzero value reads as true, e.g. 1 gives true
                // and 0 gives false. The arguments follow the entity constructor's parameter
                // order, which these sixteen indexes must match.
                arrayList.add(new NotificationEntity(query.getInt(columnIndexOrThrow), query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2), query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3), query.getLong(columnIndexOrThrow4), query.getInt(columnIndexOrThrow5) != 0, query.getLong(columnIndexOrThrow6), query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7), query.isNull(columnIndexOrThrow8) ? null : query.getString(columnIndexOrThrow8), query.getInt(columnIndexOrThrow9), query.isNull(columnIndexOrThrow10) ? null : query.getString(columnIndexOrThrow10), query.getLong(columnIndexOrThrow11), query.isNull(columnIndexOrThrow12) ? null : query.getString(columnIndexOrThrow12), query.isNull(columnIndexOrThrow13) ? null : query.getString(columnIndexOrThrow13), query.isNull(columnIndexOrThrow14) ? null : query.getString(columnIndexOrThrow14), query.getInt(columnIndexOrThrow15) != 0, query.isNull(columnIndexOrThrow16) ? null : query.getString(columnIndexOrThrow16)));
            }
            return arrayList;
        } finally {
            // Closing and releasing in finally frees the cursor and query even when a lookup or a
            // read throws.
            query.close();
            this.statement.release();
        }
    }
}
