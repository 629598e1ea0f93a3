/*
 * Logs under one tag. Debug lines print only when the runtime flag is set or when logging was
 * enabled at startup, while errors always print.
 */
package com.wellevex.iabtcf.utils

import android.util.Log
import com.wellevex.common.utils.AdbDebugTools

class LogUtils {
    companion object {
        private const val TAG = "OMNI_TCF"
        var debug = false
        /**
         * This is evaluated once when the companion object initialises, so changing the log
         * property later has no effect until the process restarts. Use `debug` for runtime
         * toggling.
         */
        private val isLoggable = AdbDebugTools.isAdbDebug() || android.util.Log.isLoggable(
            TAG,
            Log.DEBUG
        )

        @JvmStatic
        fun d(log : String) {
            if (debug || isLoggable) {
                android.util.Log.d(TAG, log)
            }
        }

        @JvmStatic
        fun e(log : String) {
            android.util.Log.e(TAG, log)
        }

        @JvmStatic
        fun e(log : String, e: Exception) {
            android.util.Log.e(TAG, log, e)
        }

    }
}
