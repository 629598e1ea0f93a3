/*
 * Deletes the local_notification_entity row whose id equals the stored id, using the DAO's shared
 * delete-by-id statement inside a transaction, and returns Unit.
 */
package com.wellevex.push.data.database.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DeleteByIdCallable implements Callable {
    public final int id;
    public final NotificationDaoImpl dao;

    public DeleteByIdCallable(NotificationDaoImpl notificationDaoImpl, int id) {
        this.dao = notificationDaoImpl;
        this.id = id;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        SupportSQLiteStatement acquire = this.dao.__preparedStmtOfDeleteNotificationById.acquire();
        // Fills the single placeholder; for example id 42 runs the delete WHERE id = 42, and an id
        // with no row deletes nothing without error.
        acquire.bindLong(1, (long) this.id);
        this.dao.__db.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.dao.__db.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            // Ending the transaction before releasing keeps the shared statement held until the
            // commit or rollback is done.
            this.dao.__db.endTransaction();
            this.dao.__preparedStmtOfDeleteNotificationById.release(acquire);
        }
    }
}
