/*
 * Wraps android.util.Log under one fixed tag; debug lines are written only while a flag, seeded
 * from Log.isLoggable for that tag, is true, while error lines are always written.
 */
package com.wellevex.game.googlemeeting.utils

import android.util.Log

class LogUtils {
    companion object {

        private const val TAG = "WellevexMeetingGameSDK"

        /**
         * Log.isLoggable(TAG, Log.DEBUG): 这个函数的作用是判断是否显示debug级别以上的日志, 显示，就返回true
         */
        private var debug: Boolean = Log.isLoggable(TAG, Log.DEBUG)

        /**
         * Overrides the isLoggable-based default for every later d call.
         */
        @JvmStatic
        fun setDebug(debug: Boolean) {
            LogUtils.debug = debug
        }

        @JvmStatic
        fun d(log: String) {
            if (debug) {
                Log.d(TAG, log)
            }
        }

        //打error log的时候，默认打log
        @JvmStatic
        fun e(log: String) {
            Log.e(TAG, log)
        }

        @JvmStatic
        fun e(log: String, throwable: Throwable) {
            Log.e(TAG, log, throwable)
        }

    }


}
