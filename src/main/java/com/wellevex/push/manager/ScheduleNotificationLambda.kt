/*
 * Stores one local notification and sets its system alarm, keeping the row only if the alarm is
 * set. At 300 or more stored rows, it first cancels an alarm: the one for the same notificationId,
 * or else the earliest one. Each outcome is logged as a push_add_succ or push_add_fail event.
 */
package com.wellevex.push.manager

import android.content.Context

import com.wellevex.push.bean.NotificationParam
import com.wellevex.push.bi.BiLogger
import com.wellevex.push.data.database.PushDatabaseHolder
import com.wellevex.push.data.database.entity.NotificationEntity
import com.wellevex.push.utils.ErrorReporter
import com.wellevex.push.utils.FcmLog

suspend fun scheduleNotification(
    pushId: Int,
    params: NotificationParam,
    context: Context,
    entity: NotificationEntity,
    alarmTime: Long
) {
    // Both the success and failure events share this map, and failure paths add code and msg to
    // it.
    val map = hashMapOf<String, Any>().apply {
        this["push_id"] = pushId.toString()
        this["event_type"] = "local"
    }
    // This is declared outside try so the catch can report it; it stays 0 when the database is
    // missing or getCount throws.
    var dbLocalNotificationsCount = 0
    try {
        // 数量达到300时只取消系统闹钟，不删除数据库记录
        val dao = PushDatabaseHolder.getDatabase()?.getNotificationDao()
        dbLocalNotificationsCount = dao?.getCount() ?: 0
        // Only cancelAlarm's background delete of the earliest row frees a place in this branch.
        if (dbLocalNotificationsCount >= 300) {
            val notifyDb = dao?.getById(params.notificationId)
            // 已存在相同notificationId的记录时，只取消它的系统闹钟
            // (its row is replaced by the insert below, so no background delete may follow it)
            if (notifyDb != null) {
                PushAlarmHelper.cancelAlarm(context, params.notificationId, false)
                FcmLog.logError("Local notification count is 300, db exist the notificationId=${params.notificationId}, remove the system alarm.")
            } else {
                val firstAlarm = dao?.getEarliest()
                firstAlarm?.let { alarm ->
                    PushAlarmHelper.cancelAlarm(context, alarm.id)
                }
                FcmLog.logError("Local notification count is 300, touch the maximum limit of concurrent alarms. Remove the first alarm: $firstAlarm.")
            }
        }
        // Insert runs before setAlarm, so a failed alarm must undo it at the delete below. A null
        // dao skips insert and delete, but setAlarm still runs.
        dao?.insert(entity)
        FcmLog.logDebug("Insert notification to database success.")
        val setAlarmCode =
            PushAlarmHelper.setAlarm(context, pushId, alarmTime, params.isInexactAlarm)
        if (setAlarmCode != 0) {
            // 删除失败的闹钟
            FcmLog.logError("set alarm fail, delete from db, $entity")
            dao?.delete(entity)
            map["code"] = setAlarmCode
            // For example, code 1 logs push_add_fail with code=1 and msg "not exact alarm
            // permission". Any code other than 1 or 2 gets an empty msg.
            when (setAlarmCode) {
                1 -> map["msg"] = "not exact alarm permission"
                2 -> map["msg"] = "exception"
                else -> map["msg"] = ""
            }
            BiLogger.logEvent("push_add_fail", map)
        } else BiLogger.logEvent("push_add_succ", map)
    } catch (e: Exception) {
        e.printStackTrace()
        // Reports the row count read before the failure, to link errors to the 300 limit.
        val data = hashMapOf("OMNI-AlarmDbCount" to dbLocalNotificationsCount.toString())
        ErrorReporter.reportException(e, data)
        // 设置闹钟异常
        map["code"] = 2
        map["msg"] = "exception"
        BiLogger.logEvent("push_add_fail", map)
    }
}
