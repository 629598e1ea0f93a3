/*
 * Reports whether debug logging is enabled for the OMNISDKDebug log tag, checking once per
 * process.
 */
package com.wellevex.common.utils

import android.util.Log

class AdbDebugTools {
    companion object {
        private const val TAG = "OMNISDKDebug"
        private var debug: Boolean? = null

        /**
         * 是否adb调试模式
         */
        @JvmStatic
        fun isAdbDebug(): Boolean {
            // The result is cached after the first call, so changing the log tag property later
            // has no effect until the process restarts.
            debug?.let { return it }
            val debuggable = Log.isLoggable(TAG, Log.DEBUG)
            Log.e(TAG, "OMNISDKDebug is ${if (debuggable) "open" else "close"}")
            debug = debuggable
            return debuggable
        }
    }
}
