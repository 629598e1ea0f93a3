package com.netease.uno;

import android.util.Log;

/** The game's log wrapper: debug lines only in a debug build, errors always. */
public final class D {
    private D() {
    }

    public static void logDebug(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
