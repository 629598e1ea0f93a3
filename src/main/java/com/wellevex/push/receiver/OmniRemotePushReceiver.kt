/*
 * Logs a remote_push_receive analytics event for broadcasts whose extras mark them as
 * omni-push-sdk messages, and only writes a debug log for any other broadcast.
 */
package com.wellevex.push.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.wellevex.common.utils.AppFrontDeskStateManager
import com.wellevex.push.bi.BiLogger
import com.wellevex.push.utils.FcmLog

class OmniRemotePushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        FcmLog.logDebug("OmniRemotePushReceiver onReceiver: ${intent?.action}")

        try {
            val extras = intent?.extras
            // A null intent or null extras gives null here, which fails the comparison and falls
            // to the else branch, so extras is known non-null inside.
            if (extras?.getString("scheme") == "omni-push-sdk") {
                // Each missing string extra is recorded as an empty string rather than null.
                val taskID: String = extras.getString("taskID") ?: ""
                val taskName: String = extras.getString("taskName") ?: ""
                val aid: String = extras.getString("aid") ?: ""
                val extra: String = extras.getString("extra") ?: ""
                val isFrontDesk: Int = if (AppFrontDeskStateManager.isFrontDesk()) 1 else 0
                val params = HashMap<String, Any?>().apply {
                    put("taskid", taskID)
                    put("taskname", taskName)
                    put("aid", aid)
                    put("extra", extra)
                    // 1 when the app is in the foreground at receipt time, otherwise 0.
                    put("is_front_desk", isFrontDesk)
                }
                BiLogger.logEvent("remote_push_receive", params, true)
            } else {
                FcmLog.logDebug("receiver not omni-push-sdk message")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
