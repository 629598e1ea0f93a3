/*
 * Thin static wrapper that sends debug and error messages to Logcat under one fixed tag.
 */
package com.wellevex.common.youtube

import android.util.Log

class LogUtil {
    companion object {
        private const val Tag = "YouTubeExtend"

        @JvmStatic
        fun d(log: String) {
            Log.d(Tag, log)
        }

        @JvmStatic
        fun e(log: String) {
            Log.e(Tag, log)
        }
    }
}
