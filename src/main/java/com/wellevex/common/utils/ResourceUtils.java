package com.wellevex.common.utils;

import android.content.Context;

/**
 * Looks resources up by type and name in the app's package; 0 means not found.
 */
public class ResourceUtils {

    public static int getResId(Context context, String type, String name) {
        if (context == null || name == null || name.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, "drawable", name);
    }

    public static int getStyleId(Context context, String name) {
        return getResId(context, "style", name);
    }
}
