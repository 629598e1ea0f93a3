/*
 * Writes SDK log lines to both Logcat and the in-app debug view. Debug lines appear only while
 * CpsLog.debugEnabled is set, but error lines are always written.
 */
package com.wellevex.crosspromotion.utils

import android.util.Log
import com.wellevex.common.debugview.DebugViewManager
import com.wellevex.common.debugview.LogType

object SdkLogger {

    fun logDebug(msg: String) {
        if (CpsLog.debugEnabled) {
            Log.d("CrossPromotionSdk", msg)
            DebugViewManager.logWithTime(LogType.NORMAL_LOG, msg)
        }

    }

    fun logError(msg: String) {
        Log.e("CrossPromotionSdk", msg)
        DebugViewManager.logWithTime(LogType.NORMAL_LOG, msg)
    }
}
