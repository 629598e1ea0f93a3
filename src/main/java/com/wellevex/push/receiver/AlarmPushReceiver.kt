/*
 * Handles a fired local alarm broadcast by logging a push_receive event, then either logs a
 * push_fail event for an intent without a push_id extra or passes the id to showLocalPushJob on a
 * coroutine.
 */
package com.wellevex.push.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.wellevex.common.utils.AppFrontDeskStateManager
import com.wellevex.push.bi.BiLogger
import com.wellevex.push.utils.FcmLog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AlarmPushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Null when the intent carries no extras, so the check below treats a missing bundle the
        // same as a missing key.
        val hasPushId = intent.extras?.containsKey("push_id")
        // Falls back to 0 when absent, and the receive event is logged with that value before the
        // missing-id check runs.
        val notificationId = intent.getIntExtra("push_id", 0)
        FcmLog.logError("AlarmPushReceiver#onReceive() notificationId = $notificationId")
        val eventParam = HashMap<String, Any?>()
        eventParam["push_id"] = notificationId.toString()
        eventParam["event_type"] = "local"
        eventParam["is_front_desk"] = if (AppFrontDeskStateManager.isFrontDesk()) 1 else 0
        BiLogger.logEvent("push_receive", eventParam)
        if (hasPushId != true) {
            eventParam["code"] = 1
            eventParam["msg"] = "push id is null"
            BiLogger.logEvent("push_fail", eventParam, true)
            return
        }

        // The same eventParam map goes to showLocalPushJob, which adds code and msg entries for
        // its own result events.
        GlobalScope.launch {
            showLocalPushJob(
                notificationId,
                eventParam,
                context
            )
        }
    }
}
