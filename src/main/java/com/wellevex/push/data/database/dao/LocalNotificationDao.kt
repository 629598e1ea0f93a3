package com.wellevex.push.data.database.dao

import com.wellevex.push.data.database.entity.NotificationEntity

/**
 * The stored local notifications, one row per notification id (see NotificationDaoImpl).
 */
interface LocalNotificationDao {
    suspend fun insert(notification: NotificationEntity): Long

    suspend fun getEarliest(): NotificationEntity?

    /** Deletes the notification's row; returns the number of rows deleted. */
    suspend fun delete(notification: NotificationEntity): Int

    suspend fun getAll(): List<NotificationEntity>

    suspend fun getById(id: Int): NotificationEntity?

    suspend fun getCount(): Int

    suspend fun deleteById(id: Int)

    suspend fun deleteAll()
}
