/*
 * Logging wrapper under one fixed tag. Debug, info and warn lines print only when ADB debugging is
 * detected, the tag is loggable at DEBUG, or setDebug(true) was called; error lines always print.
 */
package com.wellevex.ad.utils;

import android.util.Log;

import com.wellevex.common.utils.AdbDebugTools;

/**
 * @Description: 日志
 */
public class LogUtils {
    private static final String TAG = "WellevexAdSdk";
    private static boolean debug = false;
    /**
     * Evaluated once when the class loads, so later changes to the tag's log level are not picked
     * up.
     */
    private static final boolean adbOpen = AdbDebugTools.isAdbDebug() || Log.isLoggable(TAG, Log.DEBUG);

    /**
     * 强制打开日志log输出
     */
    public static void setDebug(boolean b) {
        debug = b;
    }

    public static void d(String msg) {
        if (adbOpen || debug) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (adbOpen || debug) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (adbOpen || debug) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg,Exception e) {
        Log.e(TAG, msg,e);
    }
}
