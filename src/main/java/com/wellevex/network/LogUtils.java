package com.wellevex.network;

import android.util.Log;

/**
 * Log of the network module.
 */
public class LogUtils {
    private static final String TAG = "OMNINetwork";

    public static void d(String log) {
        Log.d(TAG, log);
    }
}
