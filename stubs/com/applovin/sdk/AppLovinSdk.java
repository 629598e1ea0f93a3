/* Plain stand-in for the AppLovin MAX SDK: serves a blank test ad; called members only. */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    /** A test sets this to make every load fail with no fill (code 204); clickOnShow has shown ads clicked. */
    public static boolean noFill, clickOnShow;
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    public AppLovinSdkInitializationConfiguration configuration;
    public boolean debuggerShown;

    public interface SdkInitializationListener { void onSdkInitialized(AppLovinSdkConfiguration configuration); }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public AppLovinSdkSettings getSettings() { return settings; }
    public void showMediationDebugger() { debuggerShown = true; }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        configuration = config;
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }
}
