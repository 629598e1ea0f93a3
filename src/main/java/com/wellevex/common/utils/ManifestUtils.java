package com.wellevex.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from the manifest.
 */
public class ManifestUtils {

    private static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** False when the key is missing. */
    public static boolean getApplicationMetaDataBooleanValue(Context context, String key) {
        Bundle metaData = getMetaData(context);
        return metaData != null && metaData.getBoolean(key, false);
    }

    /** Null when the key is missing; a number given in the manifest comes back as its text. */
    public static String getApplicationMetaDataStringValue(Context context, String key) {
        Bundle metaData = getMetaData(context);
        if (metaData == null || !metaData.containsKey(key)) {
            return null;
        }
        Object value = metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
