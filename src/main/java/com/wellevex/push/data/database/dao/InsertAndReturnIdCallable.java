/*
 * Inserts one entity through the DAO's insertion adapter inside a transaction and returns the row
 * id it reports, boxed as a Long.
 */
package com.wellevex.push.data.database.dao;

import com.wellevex.push.data.database.entity.NotificationEntity;

import java.util.concurrent.Callable;

public final class InsertAndReturnIdCallable implements Callable {
    public final NotificationEntity entity;
    public final NotificationDaoImpl dao;

    public InsertAndReturnIdCallable(NotificationDaoImpl notificationDaoImpl, NotificationEntity notificationEntity) {
        this.dao = notificationDaoImpl;
        this.entity = notificationEntity;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        this.dao.__db.beginTransaction();
        try {
            // If this throws, setTransactionSuccessful is skipped and endTransaction rolls the
            // insert back, so no partial write stays.
            long insertAndReturnId = this.dao.__insertionAdapterOfNotificationEntity.insertAndReturnId(this.entity);
            this.dao.__db.setTransactionSuccessful();
            return Long.valueOf(insertAndReturnId);
        } finally {
            this.dao.__db.endTransaction();
        }
    }
}
