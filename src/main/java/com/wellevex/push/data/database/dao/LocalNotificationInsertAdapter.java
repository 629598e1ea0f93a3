/*
 * Maps a NotificationEntity onto an INSERT OR REPLACE into local_notification_entity: createQuery
 * lists sixteen columns with one placeholder each, and bind fills placeholder n from the field for
 * the n-th listed column. With OR REPLACE, an insert that breaks a uniqueness constraint removes
 * the conflicting row and writes the new one instead of failing.
 */
package com.wellevex.push.data.database.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.wellevex.push.data.database.PushSdkDatabase_Impl;
import com.wellevex.push.data.database.entity.NotificationEntity;

public final class LocalNotificationInsertAdapter extends EntityInsertionAdapter {
    public LocalNotificationInsertAdapter(PushSdkDatabase_Impl push_Impl) {
        super(push_Impl);
    }

    @Override // androidx.room.EntityInsertionAdapter, androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // Placeholders are 1-based and follow this column list, so reordering or adding a column
        // here needs the same change to the bind positions below.
        return "INSERT OR REPLACE INTO `local_notification_entity` (`id`,`title`,`message`,`trigger_time_mills`,`repeat`,`repeat_time_millis`,`channel_id`,`channel_name`,`priority`,`extra_info`,`create_timestamp`,`large_icon_file_path`,`image_file_path`,`sound`,`inexact`,`tag`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
        NotificationEntity notificationEntity = (NotificationEntity) obj;
        supportSQLiteStatement.bindLong(1, (long) notificationEntity.id);
        String str = notificationEntity.title;
        // Absent text goes in as SQL NULL through bindNull rather than bindString; the same check
        // repeats for every nullable string field at positions 3, 7, 8, 10, 12, 13, 14 and 16.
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
        // SQLite has no boolean type, so repeat is stored as 1 or 0; the reading code maps any
        // nonzero back to true.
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
        // inexact follows the same rule, e.g. inexact false binds 0 at position 15.
        supportSQLiteStatement.bindLong(15, notificationEntity.inexact ? 1 : 0);
        if (notificationEntity.tag == null) {
            supportSQLiteStatement.bindNull(16);
        } else {
            supportSQLiteStatement.bindString(16, notificationEntity.tag);
        }
    }
}
