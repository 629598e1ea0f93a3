/*
 * Tells Room how to delete a NotificationEntity: the SQL matches rows by id, and bind fills that
 * one placeholder from the entity.
 */
package com.wellevex.push.data.database.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.wellevex.push.data.database.PushSdkDatabase_Impl;
import com.wellevex.push.data.database.entity.NotificationEntity;

public final class LocalNotificationDeleteAdapter extends EntityDeletionOrUpdateAdapter {
    public LocalNotificationDeleteAdapter(PushSdkDatabase_Impl push_Impl) {
        super(push_Impl);
    }

    @Override // androidx.room.EntityDeletionOrUpdateAdapter, androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM `local_notification_entity` WHERE `id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
        // Only id is read, so other fields don't affect which row goes; an entity with id 7
        // deletes the row with id 7.
        supportSQLiteStatement.bindLong(1, (long) ((NotificationEntity) obj).id);
    }
}
