/*
 * Wraps android.util.Log under one tag: verbose and debug lines are gated by flags, while error
 * lines always print.
 */
package com.wellevex.bi.core.utils

import android.util.Log
import com.wellevex.common.utils.AdbDebugTools

class LogUtils {
    companion object {
        private var debug = false
        private const val TAG = "WellevexBISDK";
        /**
         * Both checks run once at class load, so a later change to the tag's log level has no
         * effect until the process restarts.
         */
        private var verbose = Log.isLoggable(TAG, Log.VERBOSE)
        private val isLoggable = AdbDebugTools.isAdbDebug() || Log.isLoggable(TAG, Log.DEBUG)

        @JvmStatic
        fun setDebug(debug: Boolean) {
            this.debug = debug
        }

        @JvmStatic
        fun v(msg: String) {
            if (verbose) Log.v(TAG, msg)
        }

        @JvmStatic
        fun d(msg: String) {
            // Prints if the load-time check passed or setDebug(true) was called.
            if (isLoggable || debug) Log.d(TAG, msg)
        }

        @JvmStatic
        fun e(msg: String) {
            Log.e(TAG, msg)
        }
    }
}
