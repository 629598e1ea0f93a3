/*
 * Writes tagged Android log messages. Debug messages appear only while debug is true, and error
 * messages are always written.
 */
package com.wellevex.imageloader.util

import android.content.Context
import android.util.Log

import com.wellevex.common.utils.ManifestUtils

class LogUtil {
    companion object {
        /**
         * Public and mutable, so callers can switch debug output at runtime.
         */
        var debug = false
        private const val TAG = "WellevexImageLoader"
        private const val MANIFEST_DEBUG_KEY = "com.wellevex.imageloader.debug"
        fun init(context: Context) {
            // Replaces the value set at class load with the manifest meta-data flag.
            debug = ManifestUtils.getApplicationMetaDataBooleanValue(context, MANIFEST_DEBUG_KEY)
        }

        fun d(log: String) {
            if (debug) {
                Log.d(TAG, log)
            }
        }

        /**
         * Not gated by debug.
         */
        fun e(log: String) {
            Log.e(TAG, log)
        }

        /**
         * Runs when the companion is first loaded, before any init(context) call, so debug starts
         * from the system log level for TAG.
         */
        init {
            debug = Log.isLoggable(TAG, Log.DEBUG)
        }
    }
}
