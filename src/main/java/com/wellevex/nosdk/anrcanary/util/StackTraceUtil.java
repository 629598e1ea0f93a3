package com.wellevex.nosdk.anrcanary.util;

import android.os.Looper;

/**
 * The main thread's Java stack as text, one frame a line.
 */
public final class StackTraceUtil {

    private StackTraceUtil() {
    }

    public static String getMainThreadJavaStackTrace() {
        StringBuilder builder = new StringBuilder();
        for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
            builder.append(element.toString()).append('\n');
        }
        return builder.toString();
    }
}
