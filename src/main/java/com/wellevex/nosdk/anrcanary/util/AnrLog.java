/*
 * Logcat wrappers for four levels that run String.format on the message only when arguments are
 * given.
 */
package com.wellevex.nosdk.anrcanary.util;

import android.util.Log;

/**
 * The canary's log: a message with optional String.format arguments, written to logcat.
 */
public final class AnrLog {

    private AnrLog() {
    }

    public static void v(String tag, String msg, Object... args) {
        Log.v(tag, format(msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    /**
     * A null message logs as "null". Without arguments the message is left as is, so a literal '%'
     * in it cannot break formatting.
     */
    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }
}
