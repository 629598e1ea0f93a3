/*
 * Runs the DexBridge and Logger hooks before the base multidex setup, records the wall-clock
 * startup time, then passes the application to the OmniSdk and cross-promotion managers.
 */
package com.netease.uno;

import androidx.multidex.MultiDexApplication;

import com.wellevex.crosspromotion.CrossPromotionManager;
import com.wellevex.nosdk.OmniSdkApiManager;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class CustomApplication extends MultiDexApplication {
    /**
     * Set in onCreate. It stays -1 until then, so an earlier call to GetElapsedTimeFromStartup
     * returns the current epoch milliseconds plus one.
     */
    private static long s_TimeStartup = -1;

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/netease/uno/CustomApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        s_TimeStartup = System.currentTimeMillis();
        OmniSdkApiManager.getInstance().onAppCreate(this);
        CrossPromotionManager.INSTANCE.onApplicationCreate(this);
    }

    public static float GetElapsedTimeFromStartup() {
        // The result is in milliseconds, converted to float after the long subtraction.
        return (float) (System.currentTimeMillis() - s_TimeStartup);
    }
}
