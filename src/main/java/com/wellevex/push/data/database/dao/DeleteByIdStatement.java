/*
 * Holds the SQL for deleting one local_notification_entity row by id; its single placeholder must
 * be bound before each run.
 */
package com.wellevex.push.data.database.dao;

import androidx.room.SharedSQLiteStatement;

import com.wellevex.push.data.database.PushSdkDatabase_Impl;

public final class DeleteByIdStatement extends SharedSQLiteStatement {
    public DeleteByIdStatement(PushSdkDatabase_Impl push_Impl) {
        super(push_Impl);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM local_notification_entity WHERE id = ?";
    }
}
