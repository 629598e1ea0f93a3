/*
 * Supplies the SQL for a reusable statement that removes every row of local_notification_entity
 * and takes no bound arguments.
 */
package com.wellevex.push.data.database.dao;

import androidx.room.SharedSQLiteStatement;

import com.wellevex.push.data.database.PushSdkDatabase_Impl;

public final class DeleteAllStatement extends SharedSQLiteStatement {
    public DeleteAllStatement(PushSdkDatabase_Impl push_Impl) {
        super(push_Impl);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM local_notification_entity";
    }
}
