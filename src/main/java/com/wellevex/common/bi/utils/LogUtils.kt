/*
 * Logs under one tag; debug messages appear only when debugging is enabled, while errors always
 * do.
 */
package com.wellevex.common.bi.utils

import android.util.Log
import com.wellevex.common.utils.AdbDebugTools
import kotlin.jvm.JvmStatic

/**
 * 日志工具类
 */
class LogUtils {

    companion object {

        private const val TAG = "OMNICommonBI"

        /**
         * This is evaluated once, when the class loads, so later changes to the tag's log level
         * take effect only after a restart.
         */
        private val debug: Boolean = AdbDebugTools.isAdbDebug() || Log.isLoggable(TAG, Log.DEBUG)

        @JvmStatic
        fun d(log: String) {
            if (debug) {
                Log.d(TAG, log)
            }
        }

        @JvmStatic
        fun e(log: String) {
            Log.e(TAG, log)
        }
    }
}
