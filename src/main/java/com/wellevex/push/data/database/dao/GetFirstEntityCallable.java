/*
 * Runs a caller-supplied query and maps only the first row of its result to a NotificationEntity,
 * returning null when there is no row; any later rows are ignored. The cursor and query object are
 * both freed when the call ends.
 */
package com.wellevex.push.data.database.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.wellevex.push.data.database.entity.NotificationEntity;

import java.util.concurrent.Callable;

public final class GetFirstEntityCallable implements Callable {
    public final NotificationDaoImpl dao;
    public final RoomSQLiteQuery statement;

    public GetFirstEntityCallable(NotificationDaoImpl notificationDaoImpl, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = notificationDaoImpl;
        this.statement = roomSQLiteQuery;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        // Left unassigned here because each branch below sets it exactly once.
        NotificationEntity notificationEntity;
        Cursor query = DBUtil.query(this.dao.__db, this.statement, false, null);
        try {
            // Columns are found by name, so the query may return them in any order, but each of
            // these sixteen names must be present or the lookup throws even when the result is
            // empty.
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
            // moveToFirst returns false on an empty cursor, which is how a missing row turns into
            // null.
            if (query.moveToFirst()) {
                // Nullable text columns are read through isNull so SQL NULL stays null; repeat and
                // inexact are integers where any nonzero value means true, e.g. 0 gives false.
                // Argument order must match the entity constructor's parameter order.
                notificationEntity = new NotificationEntity(query.getInt(columnIndexOrThrow), query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2), query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3), query.getLong(columnIndexOrThrow4), query.getInt(columnIndexOrThrow5) != 0, query.getLong(columnIndexOrThrow6), query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7), query.isNull(columnIndexOrThrow8) ? null : query.getString(columnIndexOrThrow8), query.getInt(columnIndexOrThrow9), query.isNull(columnIndexOrThrow10) ? null : query.getString(columnIndexOrThrow10), query.getLong(columnIndexOrThrow11), query.isNull(columnIndexOrThrow12) ? null : query.getString(columnIndexOrThrow12), query.isNull(columnIndexOrThrow13) ? null : query.getString(columnIndexOrThrow13), query.isNull(columnIndexOrThrow14) ? null : query.getString(columnIndexOrThrow14), query.getInt(columnIndexOrThrow15) != 0, query.isNull(columnIndexOrThrow16) ? null : query.getString(columnIndexOrThrow16));
            } else {
                // Callers must handle null as the no-match result.
                notificationEntity = null;
            }
            return notificationEntity;
        } finally {
            // Closing and releasing in finally frees the cursor and query even if a lookup throws.
            query.close();
            this.statement.release();
        }
    }
}
