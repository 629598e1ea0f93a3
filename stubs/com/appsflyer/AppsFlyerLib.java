/*
 * Plain stand-in for the AppsFlyer SDK (attribution is not rebuilt): nothing is sent; events go to
 * the Android log, no conversion data arrives, and the AppsFlyer id is made once per install and
 * kept in the app's preferences.
 */
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * The dev key and listener are ignored, so no conversion data ever arrives, unlike the SDK.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        return this;
    }

    public void enableTCFDataCollection(boolean enable) {
    }

    public void setDebugLog(boolean debug) {
    }

    public void setCustomerUserId(String id) {
        Log.d("AppsFlyer", "customer user id " + id);
    }

    public void start(Context context) {
        started = true;
    }

    /**
     * Always reports success on the main thread; the SDK can call onError instead.
     */
    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        started = true;
        new Handler(Looper.getMainLooper()).post(listener::onSuccess);
    }

    public void stop(boolean shouldStop, Context context) {
        started = !shouldStop;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (started) Log.d("AppsFlyer", "event " + eventName + " " + eventValues);
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.d("AppsFlyer", "uninstall token " + token);
    }

    public String getAppsFlyerUID(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String id = prefs.getString("uid", null);
        if (id == null) {
            id = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString("uid", id).apply();
        }
        return id;
    }
}
