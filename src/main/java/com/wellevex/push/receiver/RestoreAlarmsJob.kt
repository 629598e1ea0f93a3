/*
 * Reads every stored notification and schedules an alarm for each through PushAlarmHelper, so
 * alarms are restored after a reboot. One-time and not-yet-fired repeating entries keep their
 * stored trigger time, while repeating entries whose first time has passed are moved to the next
 * period boundary after now.
 */
package com.wellevex.push.receiver

import android.content.Context
import com.wellevex.push.data.database.PushDatabaseHolder
import com.wellevex.push.manager.PushAlarmHelper
import com.wellevex.push.utils.FcmLog

suspend fun restoreAlarmsJob(context: Context) {
    try {
        val notificationDao = PushDatabaseHolder.getDatabase()?.getNotificationDao()
        val notificationList = notificationDao?.getAll()
        if (notificationList != null) {
            for (notification in notificationList) {
                // One-time alarms are set at their stored time, even when that time has already
                // passed.
                if (!notification.repeat) {
                    FcmLog.logDebug("恢复一次性闹钟 id = ${notification.id}")
                    PushAlarmHelper.setAlarm(
                        context,
                        notification.id,
                        notification.triggerTimeMillis,
                        notification.inexact
                    )
                } else {
                    // A repeating alarm whose first trigger is still in the future can keep its
                    // original time.
                    if (notification.triggerTimeMillis > System.currentTimeMillis()) {
                        FcmLog.logDebug("该闹钟第一次还没触发，oldTriggerTimeMillis比当前RTC系统时间还大，那直接恢复闹钟")
                        PushAlarmHelper.setAlarm(context, notification.id, notification.triggerTimeMillis, notification.inexact)
                    } else {
                        // delay until the next repeat after now
                        val newTriggerTimeMillis = notification.repeatTimeMillis -
                                (((System.currentTimeMillis() - notification.triggerTimeMillis) % notification.repeatTimeMillis))
                        FcmLog.logDebug(
                            "该闹钟第一次已经触发了，需要计算接下来的闹钟在什么时候触发, id = ${notification.id} 恢复后的闹钟将在 " +
                                    "${newTriggerTimeMillis} 毫秒 后触发"
                        )
                        // The computed value is a delay from now, not an absolute time. Example:
                        // trigger 1000, repeat 600, now 2300 gives elapsed 1300, remainder 100,
                        // delay 500, so the alarm lands at 2800, which is trigger plus three
                        // periods.
                        PushAlarmHelper.setAlarm(
                            context,
                            notification.id,
                            System.currentTimeMillis() + newTriggerTimeMillis,
                            notification.inexact
                        )
                    }
                }
            }
        }
    } catch (e: Exception) {
        // A repeatTimeMillis of zero would throw in the remainder step, and this catch then ends
        // the loop, so later entries are not restored.
        e.printStackTrace()
    }
}
