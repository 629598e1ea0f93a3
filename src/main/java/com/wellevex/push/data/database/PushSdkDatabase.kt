/*
 * Room database with the single local_notification_entity table at schema version 5, reached
 * through getNotificationDao.
 */
package com.wellevex.push.data.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.wellevex.push.data.database.dao.LocalNotificationDao
import com.wellevex.push.data.database.entity.NotificationEntity

@Database(entities = [NotificationEntity::class], version = 5)
abstract class PushSdkDatabase : RoomDatabase() {
    abstract fun getNotificationDao(): LocalNotificationDao
}
