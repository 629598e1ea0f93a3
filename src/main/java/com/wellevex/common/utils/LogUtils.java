/*
 * Wraps Android logging under one shared tag and copies every message into the debug view. Debug,
 * info and warning output reaches logcat only when adb debugging or loggability was detected at
 * class load, or when the debug flag is on. Errors are always logged. The debug-view copy is sent
 * regardless of either flag.
 */
package com.wellevex.common.utils;

import android.util.Log;

import com.wellevex.common.debugview.DebugViewManager;
import com.wellevex.common.debugview.LogType;

public class LogUtils {

    private static String tag = "wellevex_nosdk";
    /**
     * Computed once when the class loads, using the initial tag. A later init with a different tag
     * does not change it.
     */
    private static final boolean adbOpen = AdbDebugTools.isAdbDebug() || Log.isLoggable(tag,Log.DEBUG);
    private static boolean debug = true;

    public static void init(String tag,boolean debug){
        LogUtils.tag = tag;
        LogUtils.debug = debug;
    }

    public static void setDebug(boolean debug){
        LogUtils.debug = debug;
    }

    public static void d(String log){
        if(adbOpen || debug) {
            Log.d(tag, log);
        }
        DebugViewManager.logWithTime(LogType.NORMAL_LOG, log);
    }

    /**
     * The isLocal flag is ignored; this behaves exactly like d(log).
     */
    public static void d(String log, boolean isLocal){
        d(log);
    }

    public static void i(String log){
        if (adbOpen || debug){
            Log.i(tag, log);
        }
        DebugViewManager.logWithTime(LogType.NORMAL_LOG, log);
    }

    public static void w(String log){
        if(adbOpen || debug){
            Log.w(tag,log);
        }
        DebugViewManager.logWithTime(LogType.NORMAL_LOG, log);
    }

    public static void e(String log){
        Log.e(tag,log);
        DebugViewManager.logWithTime(LogType.NORMAL_LOG, log);
    }

    public static void e(String log,Exception e){
        Log.e(tag,log,e);
        // Only the message reaches the debug view; the exception's stack trace goes to logcat
        // alone.
        DebugViewManager.logWithTime(LogType.NORMAL_LOG, log);
    }
}
