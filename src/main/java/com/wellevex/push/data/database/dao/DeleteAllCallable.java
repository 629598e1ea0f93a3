/*
 * Empties local_notification_entity inside one transaction, reusing the DAO's shared delete-all
 * statement, and returns Kotlin's Unit because the task has no result.
 */
package com.wellevex.push.data.database.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DeleteAllCallable implements Callable {
    public final NotificationDaoImpl dao;

    public DeleteAllCallable(NotificationDaoImpl notificationDaoImpl) {
        this.dao = notificationDaoImpl;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        SupportSQLiteStatement acquire = this.dao.__preparedStmtOfDeleteAll.acquire();
        this.dao.__db.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            // Success is marked only after the delete returns, so endTransaction commits it; if
            // executeUpdateDelete throws, endTransaction rolls back instead.
            this.dao.__db.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            this.dao.__db.endTransaction();
            // Releasing in finally hands the shared statement back for the next caller.
            this.dao.__preparedStmtOfDeleteAll.release(acquire);
        }
    }
}
