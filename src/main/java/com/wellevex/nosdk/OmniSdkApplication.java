/*
 * Application subclass that turns on MultiDex during startup when the class can be loaded, then
 * passes the created application to the OmniSdkApiManager singleton.
 */
package com.wellevex.nosdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

public class OmniSdkApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Class.forName probes for the class first; if it is absent, the stack trace is printed
        // and startup continues without MultiDex.
        try {
            Class.forName("androidx.multidex.MultiDex");
            Log.e("OmniSdkApplication", "androidx.multidex.MultiDex enable");
            MultiDex.install(this);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        OmniSdkApiManager.getInstance().onAppCreate(this);
    }

}
