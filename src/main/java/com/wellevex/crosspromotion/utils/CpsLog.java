/*
 * Static logging front: debug and error messages go to SdkLogger.INSTANCE, while warnings go
 * straight to Android Log under the CrossPromotionSdk tag.
 */
package com.wellevex.crosspromotion.utils;

import android.util.Log;

public abstract class CpsLog {

    public static boolean debugEnabled;

    static {
        // Level 3 is Log.DEBUG; it is read once, when the class loads.
        debugEnabled = Log.isLoggable("CrossPromotionSdk", 3);
    }

    public static void d(String msg) {
        SdkLogger.INSTANCE.logDebug(msg);
    }

    public static void logDebug(String msg) {
        SdkLogger.INSTANCE.logDebug(msg);
    }

    public static void w(String msg) {
        Log.w("CrossPromotionSdk", msg);
    }

    public static void error(String msg) {
        SdkLogger.INSTANCE.logError(msg);
    }
}
