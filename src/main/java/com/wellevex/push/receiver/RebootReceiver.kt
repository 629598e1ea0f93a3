/*
 * Reschedules the stored alarms in the background through restoreAlarmsJob when the device
 * finishes booting.
 */
package com.wellevex.push.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RebootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // Only the boot-completed action is handled; any other or null action is ignored.
        if (TextUtils.equals(Intent.ACTION_BOOT_COMPLETED, intent?.action)) {
            Log.e("FcmPushSdk", "Receiver reboot broadcast. Reset the alarm push.")

            GlobalScope.launch {
                restoreAlarmsJob(
                    context
                )
            }
        }
    }
}
