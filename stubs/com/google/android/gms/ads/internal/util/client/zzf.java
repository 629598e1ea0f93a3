/* Plain stand-in for the Google Mobile Ads SDK (AdMob): serves a blank test ad; called members only. */
package com.google.android.gms.ads.internal.util.client;

import android.content.Context;
import android.provider.Settings;

/** The hashed device id used for test devices. */
public class zzf {
    public static String zzz(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Integer.toHexString(String.valueOf(id).hashCode()).toUpperCase();
    }
}
