/* Plain stand-in for SafeDK's DexBridge (an ad-safety SDK, not rebuilt): the start hook only logs. */
package com.safedk.android.internal;

import android.content.Context;

import com.safedk.android.utils.Logger;

public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
        Logger.d("DexBridge appClassOnCreateBefore " + context.getPackageName());
    }
}
