/*
 * Maps a NotificationEntity onto an UPDATE OR ABORT of local_notification_entity: every one of its
 * sixteen columns is set from the entity and the row is chosen by id. bind fills positions 1 to 16
 * in SET order and position 17 for the WHERE clause. A constraint violation aborts the statement
 * and undoes its changes rather than replacing other rows.
 */
package com.wellevex.push.data.database.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.wellevex.push.data.database.PushSdkDatabase_Impl;
import com.wellevex.push.data.database.entity.NotificationEntity;

public final class LocalNotificationUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    public LocalNotificationUpdateAdapter(PushSdkDatabase_Impl push_Impl) {
        super(push_Impl);
    }

    @Override // androidx.room.EntityDeletionOrUpdateAdapter, androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // The SET list order fixes bind positions 1 to 16, and the final placeholder is the WHERE
        // key, so editing this string means renumbering bind.
        return "UPDATE OR ABORT `local_notification_entity` SET `id` = ?,`title` = ?,`message` = ?,`trigger_time_mills` = ?,`repeat` = ?,`repeat_time_millis` = ?,`channel_id` = ?,`channel_name` = ?,`priority` = ?,`extra_info` = ?,`create_timestamp` = ?,`large_icon_file_path` = ?,`image_file_path` = ?,`sound` = ?,`inexact` = ?,`tag` = ? WHERE `id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
        NotificationEntity notificationEntity = (NotificationEntity) obj;
        supportSQLiteStatement.bindLong(1, (long) notificationEntity.id);
        String str = notificationEntity.title;
        // Null text is bound with bindNull rather than bindString; every nullable string field
        // below uses the same check.
        if (str == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, str);
        }
        String str2 = notificationEntity.message;
        if (str2 == null) {
            supportSQLiteStatement.bindNull(3);
        } else {
            supportSQLiteStatement.bindString(3, str2);
        }
        supportSQLiteStatement.bindLong(4, notificationEntity.triggerTimeMillis);
        // repeat is stored as 1 or 0 since SQLite has no boolean type; reads treat any nonzero as
        // true.
        supportSQLiteStatement.bindLong(5, notificationEntity.repeat ? 1 : 0);
        supportSQLiteStatement.bindLong(6, notificationEntity.repeatTimeMillis);
        if (notificationEntity.channelId == null) {
            supportSQLiteStatement.bindNull(7);
        } else {
            supportSQLiteStatement.bindString(7, notificationEntity.channelId);
        }
        if (notificationEntity.channelName == null) {
            supportSQLiteStatement.bindNull(8);
        } else {
            supportSQLiteStatement.bindString(8, notificationEntity.channelName);
        }
        supportSQLiteStatement.bindLong(9, (long) notificationEntity.priority);
        if (notificationEntity.extraInfo == null) {
            supportSQLiteStatement.bindNull(10);
        } else {
            supportSQLiteStatement.bindString(10, notificationEntity.extraInfo);
        }
        supportSQLiteStatement.bindLong(11, notificationEntity.createTimestamp);
        if (notificationEntity.largeIconFilePath == null) {
            supportSQLiteStatement.bindNull(12);
        } else {
            supportSQLiteStatement.bindString(12, notificationEntity.largeIconFilePath);
        }
        if (notificationEntity.imageFilePath == null) {
            supportSQLiteStatement.bindNull(13);
        } else {
            supportSQLiteStatement.bindString(13, notificationEntity.imageFilePath);
        }
        if (notificationEntity.sound == null) {
            supportSQLiteStatement.bindNull(14);
        } else {
            supportSQLiteStatement.bindString(14, notificationEntity.sound);
        }
        // inexact is encoded the same way, e.g. true binds 1 at position 15.
        supportSQLiteStatement.bindLong(15, notificationEntity.inexact ? 1 : 0);
        if (notificationEntity.tag == null) {
            supportSQLiteStatement.bindNull(16);
        } else {
            supportSQLiteStatement.bindString(16, notificationEntity.tag);
        }
        // The same id goes into positions 1 and 17, so the row is found by its current id and
        // keeps it; e.g. id 5 gives SET id = 5 ... WHERE id = 5, and an id with no row updates
        // nothing.
        supportSQLiteStatement.bindLong(17, (long) notificationEntity.id);
    }
}
