/*
 * Shows the notification for a fired local alarm. It looks the entry up by id, builds a
 * NotificationParam and a one-shot PendingIntent that relaunches the app with push extras, shows
 * it, and logs push_show or push_fail into the caller's eventParam map. Afterwards a repeating
 * entry is scheduled again one period from now, while a one-time entry is deleted from the
 * database.
 */
package com.wellevex.push.receiver

import android.app.PendingIntent
import android.content.Context
import android.os.Build
import com.wellevex.push.R
import com.wellevex.push.bean.NotificationParam
import com.wellevex.push.bi.BiLogger
import com.wellevex.push.data.database.PushDatabaseHolder
import com.wellevex.push.manager.PushAlarmHelper
import com.wellevex.push.utils.FcmLog
import com.wellevex.push.utils.NotificationUtils

suspend fun showLocalPushJob(notificationId: Int, eventParam: HashMap<String, Any?>, context: Context) {
    // fetch push detail from database
    val notificationEntity = try {
        // A database error is treated like a missing row, so both paths report code 2.
        PushDatabaseHolder.getDatabase()?.getNotificationDao()?.getById(notificationId)
    } catch (e: Exception) {
        null
    }
    // Only the failure event is logged here; the next check skips the rest, so nothing else runs.
    if (notificationEntity == null) {
        eventParam["code"] = 2
        eventParam["msg"] = "push not exist"
        BiLogger.logEvent("push_fail", eventParam, true)
    }

    if (notificationEntity != null) {
        val notification = NotificationParam().apply {
            this.notificationId = notificationId
            this.title = notificationEntity.title
            this.messageContentText = notificationEntity.message
            this.priority = notificationEntity.priority
            this.largeIconFilePath = notificationEntity.largeIconFilePath
            this.imageFilePath = notificationEntity.imageFilePath
            this.pushChannelId = notificationEntity.channelId
            this.sound = notificationEntity.sound
        }
        // Without a launcher activity there is nothing to open, so the job logs code 0 and returns
        // before showing anything or rescheduling.
        var launchIntent = context.packageManager?.getLaunchIntentForPackage(context.packageName)
        if (launchIntent == null) {
            FcmLog.logError("The launch intent for package[${context.packageName}] is null.")
            eventParam["code"] = 0
            eventParam["msg"] = "launch intent is null"
            BiLogger.logEvent("push_fail", eventParam, true)
            return
        }
        launchIntent = launchIntent.apply {
            putExtra("push_type", "push_local")
            putExtra("scheme", "omni-push-sdk")
            putExtra("extra_info", notificationEntity.extraInfo)
            // The id is sent as a string here, although the alarm intent carried it as an int.
            putExtra("push_id", notificationId.toString())
        }

        // 给 Launch intent 包装 PendingIntent
        val pendingIntent = PendingIntent.getActivity(
            context, notificationId,
            launchIntent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // FLAG_IMMUTABLE exists from API 23, so older releases get FLAG_ONE_SHOT alone.
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_ONE_SHOT
            }
        )
        notification.pendingIntent = pendingIntent
        // and then show notification with notificationParam
        NotificationUtils.showNotification(context, notification)

        // The channel checked must match the one used for display, so a blank stored channel falls
        // back to the default channel resource.
        val finalPushChannelId = if (notificationEntity.channelId.isNotBlank())
            notificationEntity.channelId
        else context.getString(R.string.default_notification_channel_id)
        val enable = NotificationUtils.isChannelEnabled(context, finalPushChannelId)
        FcmLog.logDebug("NotificationUtils.areNotificationsEnabled($finalPushChannelId) = $enable")
        // The notification has already been posted at this point; this only decides which event
        // reports the outcome.
        if (enable) {
            BiLogger.logEvent("push_show", eventParam, true)
        } else {
            eventParam["code"] = 3
            eventParam["msg"] = "not push permission"
            BiLogger.logEvent("push_fail", eventParam, true)
        }

        // if repeat push, then reset the alarm
        // if one time push, then remove data from database
        if (notificationEntity.repeat) {
            FcmLog.logDebug("The notification[${notificationId}] is repeat, add to the alarm.")
            val currentTimeMillis = System.currentTimeMillis()
            // The next time is counted from the moment of showing, not from the previous trigger.
            // Example: a 3600000 ms repeat shown at time T is set for T + 3600000.
            PushAlarmHelper.setAlarm(
                context, notificationId, (notificationEntity.repeatTimeMillis + currentTimeMillis),
                notificationEntity.inexact
            )
        } else {
            FcmLog.logDebug("The notification[${notificationId}] is not repeat, delete from db.")
            // After this delete, restoreAlarmsJob no longer finds a one-time entry, so it is not
            // scheduled again after a reboot.
            PushDatabaseHolder.getDatabase()?.getNotificationDao()?.delete(notificationEntity)
        }
    }
}
