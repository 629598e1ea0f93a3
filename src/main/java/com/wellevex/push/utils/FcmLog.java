/*
 * Logs under one fixed tag; errors always print, and debug messages print only when sVerbose or
 * DEBUG is true.
 */
package com.wellevex.push.utils;

import com.wellevex.common.utils.AdbDebugTools;

public abstract class FcmLog {
    private static final String TAG = "FcmPushSdk";

    /**
     * Fixed once at class load; because sVerbose starts true, debug output stays on until
     * setVerbose(false).
     */
    public static final boolean DEBUG = AdbDebugTools.isAdbDebug() || android.util.Log.isLoggable(TAG, android.util.Log.DEBUG);

    public static boolean sVerbose = true;

    public static void setVerbose(boolean verbose) {
        sVerbose = verbose;
    }

    public static void logError(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void logDebug(String message) {
        if (sVerbose || DEBUG) {
            android.util.Log.d(TAG, message);
        }
    }
}
