/*
 * Plain stand-in for Firebase Analytics (not sent anywhere): events and settings go to the Android
 * log; the app instance id is made once per install and kept in the app's preferences.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Map;
import java.util.UUID;

public final class FirebaseAnalytics {
    public enum ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    public enum ConsentStatus { GRANTED, DENIED }

    private static FirebaseAnalytics instance;
    private final SharedPreferences prefs;
    /**
     * Kept only in memory, so each process starts enabled; Firebase persists this setting across
     * app launches.
     */
    private boolean enabled = true;

    private FirebaseAnalytics(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics(context);
        return instance;
    }

    private void log(String what) {
        if (enabled) Log.d("FirebaseAnalytics", what);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUserProperty(String name, String value) {
        log("user property " + name + "=" + value);
    }

    public void setUserId(String id) {
        log("user id " + id);
    }

    public void logEvent(String name, Bundle params) {
        log("event " + name + " " + params);
    }

    /**
     * Consent only reaches the log; in Firebase, denied analytics storage also limits what is
     * collected.
     */
    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        log("consent " + consentSettings);
    }

    public Task<String> getAppInstanceId() {
        String id = prefs.getString("app_instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("app_instance_id", id).apply();
        }
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult(id);
        return source.getTask();
    }
}
