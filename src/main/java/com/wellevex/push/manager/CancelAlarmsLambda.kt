/*
 * Cancels the system alarm of every stored notification, then empties the notification table.
 */
package com.wellevex.push.manager

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.wellevex.push.data.database.PushDatabaseHolder

suspend fun cancelAlarms(
    context: Context,
    intent: Intent,
    flags: Int,
    alarmManager: AlarmManager
) {
    try {
        val dao = PushDatabaseHolder.getDatabase()?.getNotificationDao()
        dao?.getAll()?.forEach {
            // The row id is the request code; AlarmManager.cancel only hits a PendingIntent with
            // equal request code and intent.
            val pi = PendingIntent.getBroadcast(context, it.id, intent, flags)
            alarmManager.cancel(pi)
        }
        PushDatabaseHolder.getDatabase()?.getNotificationDao()?.deleteAll()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
