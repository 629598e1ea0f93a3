/*
 * Deletes one entity through the DAO's deletion adapter inside a transaction and returns, as an
 * Integer, how many rows were removed.
 */
package com.wellevex.push.data.database.dao;

import com.wellevex.push.data.database.entity.NotificationEntity;

import java.util.concurrent.Callable;

public final class DeleteEntityCallable implements Callable {
    public final NotificationEntity entity;
    public final NotificationDaoImpl dao;

    public DeleteEntityCallable(NotificationDaoImpl notificationDaoImpl, NotificationEntity notificationEntity) {
        this.dao = notificationDaoImpl;
        this.entity = notificationEntity;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        this.dao.__db.beginTransaction();
        try {
            // The count comes back from handle, so 1 means a matching row existed and 0 means none
            // did; the commit happens only if this call returns.
            int handle = this.dao.__deletionAdapterOfNotificationEntity.handle(this.entity);
            this.dao.__db.setTransactionSuccessful();
            return Integer.valueOf(handle);
        } finally {
            this.dao.__db.endTransaction();
        }
    }
}
