/*
 * Deletes the notification row with this id; nothing happens without a database.
 */
package com.wellevex.push.manager

import com.wellevex.push.data.database.PushDatabaseHolder

suspend fun deleteNotification(notificationId: Int) {
    PushDatabaseHolder.getDatabase()?.getNotificationDao()?.deleteById(notificationId)
}
