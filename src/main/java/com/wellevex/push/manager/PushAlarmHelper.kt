/*
 * Schedules, cancels and restores local notifications delivered by AlarmManager through
 * AlarmPushReceiver. saveNotification turns a NotificationParam into a NotificationEntity and
 * hands it to scheduleNotification in a GlobalScope coroutine. setAlarm registers the broadcast,
 * with notificationId as both the request code and the push_id extra, and returns 0, 1 or 2.
 * cancelAlarm rebuilds a matching PendingIntent to cancel the alarm and then deletes the stored
 * row. rescheduleAllAlarms passes the same Intent and flags to cancelAlarms in the background.
 * decodeByteArrayContent replaces the title and body with UTF-8 text from byte arrays when the
 * param is flagged as byte-array content.
 */
package com.wellevex.push.manager

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import com.wellevex.push.R
import com.wellevex.push.bean.NotificationParam
import com.wellevex.push.data.database.entity.NotificationEntity
import com.wellevex.push.receiver.AlarmPushReceiver
import com.wellevex.push.utils.ErrorReporter
import com.wellevex.push.utils.FcmLog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 闹钟通知管理类
 */
object PushAlarmHelper {

    fun decodeByteArrayContent(param: NotificationParam) {
        // Does nothing unless the param is flagged, so plain string content passes through
        // unchanged.
        if (param.isByteArrayPushContent) {
            FcmLog.logDebug("handleByteArrayContent: pushId = ${param.notificationId}")
            val titleDecoded = try {
                val byteArray = param.titleByteArray
                // A null or empty array keeps the existing title; for example, an empty
                // titleByteArray leaves param.title as it was.
                if (byteArray != null && byteArray.isNotEmpty()) {
                    byteArray.toString(Charsets.UTF_8)
                } else {
                    param.title
                }
            } catch (e: Exception) {
                e.printStackTrace()
                param.title
            }
            val messageDecoded = try {
                val byteArray = param.messageContentTextByteArray
                if (byteArray != null && byteArray.isNotEmpty()) {
                    byteArray.toString(Charsets.UTF_8)
                } else {
                    param.messageContentText
                }
            } catch (e: Exception) {
                e.printStackTrace()
                param.messageContentText
            }
            FcmLog.logDebug("title [${param.title}] => $titleDecoded")
            FcmLog.logDebug("content [${param.messageContentText}] => $messageDecoded")
            // Assigned only after logging, so the log shows both the old and the decoded text.
            param.title = titleDecoded
            param.messageContentText = messageDecoded
        }
    }

    /**
     * 设定闹钟通知
     */
    fun saveNotification(
        context: Context,
        param: NotificationParam,
        delayInMs: Long,
        pushIntervalInMs: Long,
        isRepeatNotification: Boolean
    ) {
        val notificationId = param.notificationId
        // An absolute wall-clock time fixed at call time; for example, a delayInMs of 60000 at
        // time T gives T + 60000, and a delay of 0 gives the current moment.
        val triggerTimeInMillis = System.currentTimeMillis() + delayInMs
        val defaultChannelId = context.getString(R.string.default_notification_channel_id)
        // TextUtils.isEmpty treats null as empty, so a null or "" channel id falls back to the
        // resource default.
        val channelId = if (!TextUtils.isEmpty(param.pushChannelId)) param.pushChannelId else defaultChannelId
        val defaultChannelName = context.getString(R.string.default_notification_channel_name)
        val channelName = if (!TextUtils.isEmpty(param.pushChannelName)) param.pushChannelName else defaultChannelName

        // Arguments are positional and must follow the NotificationEntity constructor order; the
        // current time is recorded as a separate field.
        val notificationEntity = NotificationEntity(
            param.notificationId,
            param.title,
            param.messageContentText,
            triggerTimeInMillis,
            isRepeatNotification,
            pushIntervalInMs,
            channelId,
            channelName,
            param.priority,
            param.extraInfo,
            System.currentTimeMillis(),
            param.largeIconFilePath,
            param.imageFilePath,
            param.sound,
            param.isInexactAlarm,
            "default"
        )

        // The insert runs before setAlarm, so the row exists by the time the receiver fires.
        GlobalScope.launch {
            scheduleNotification(notificationId, param, context, notificationEntity, triggerTimeInMillis)
        }
    }

    /**
     * 返回值：0 成功，1 没有精确闹钟权限，2 设置失败
     */
    fun setAlarm(context: Context, notificationId: Int, triggerTimeInMillis: Long, isInexactAlarm: Boolean): Int {
        // The PendingIntent is identified by component and request code; extras such as push_id
        // take no part in matching, so cancelAlarm's intent without the extra still finds this
        // one.
        val alarmIntent = Intent(context, AlarmPushReceiver::class.java)
        alarmIntent.putExtra("push_id", notificationId)
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same id,
        // so rescheduling an id updates it instead of adding a second one. FLAG_IMMUTABLE is added
        // only above API 23 here.
        val mPendingIntent = PendingIntent.getBroadcast(
            context,
            notificationId, alarmIntent,
            if (Build.VERSION.SDK_INT > 23) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else PendingIntent.FLAG_UPDATE_CURRENT
        )
        // 开启闹钟服务
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        try {
            FcmLog.logDebug("add the alarm, id=$notificationId, triggerTimeMillis=$triggerTimeInMillis, inexact=$isInexactAlarm")
            when {
                // Checked first, so inexact alarms skip the exact-alarm permission check below.
                isInexactAlarm -> {
                    // 设置一个非严格的闹钟
                    alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTimeInMillis, mPendingIntent)
                }
                // On API 31 and later without exact-alarm permission, no alarm is set and 1 is
                // returned.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms() -> {
                    FcmLog.logError("API Level is ${Build.VERSION.SDK_INT}, and SCHEDULE_EXACT_ALARM permission is denied.")
                    return 1
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                    // 设置一个会在Doze期间唤醒服务的、严格的闹钟
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTimeInMillis, mPendingIntent)
                }
                else -> {
                    // Used only below API 23, where setExactAndAllowWhileIdle is unavailable.
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTimeInMillis, mPendingIntent)
                }
            }
            // Returned only when the AlarmManager call completed without throwing.
            return 0
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.reportException(e)
            // Any exception from building or setting the alarm is reported and mapped to 2.
            return 2
        }
    }

    /**
     * 删除闹钟通知
     */
    fun cancelAlarm(context: Context, notificationId: Int, deleteData: Boolean = true) {
        val mAlarmIntent = Intent(context, AlarmPushReceiver::class.java)
        // The request code and flags must match setAlarm's, or cancel would not find the
        // registered alarm.
        val mPendingIntent = PendingIntent.getBroadcast(
            context, notificationId,
            mAlarmIntent,
            if (Build.VERSION.SDK_INT > 23) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else PendingIntent.FLAG_UPDATE_CURRENT
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(mPendingIntent)

        // Unless deleteData is false, the row is deleted asynchronously after the alarm is
        // cancelled, so it may still exist when this method returns.
        if (deleteData) GlobalScope.launch {
            deleteNotification(notificationId)
        }
    }

    /**
     * 重置所有的闹钟
     */
    fun rescheduleAllAlarms(context: Context) {
        // 更新全部的闹钟
        val alarmIntent = Intent(context, AlarmPushReceiver::class.java)
        val mAlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Same flags as setAlarm, so the PendingIntents built from them match the registered
        // alarms.
        val mFlag =
            if (Build.VERSION.SDK_INT > 23) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else PendingIntent.FLAG_UPDATE_CURRENT

        // Runs asynchronously, so this method returns before the alarms are processed.
        GlobalScope.launch {
            cancelAlarms(context, alarmIntent, mFlag, mAlarmManager)
        }
    }
}
