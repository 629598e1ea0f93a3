package com.wellevex.crosspromotion.utils;

import android.util.Log;

public abstract class CpsLog {

    public static boolean debugEnabled;

    static {
        // Read once at class load; 3 is Log.DEBUG, so later level changes go unseen.
        debugEnabled = Log.isLoggable("CrossPromotionSdk", 3);
    }
}
