/*
 * Plain stand-in for Firebase Remote Config (Firebase's servers are not reached): defaults come
 * from a map or an XML resource (<defaultsMap><entry><key/><value/></entry>...), a fetch completes
 * with no remote values, activate makes the last fetch active, and values are read from the
 * active config, then the defaults, then the static defaults. No real-time update arrives.
 */
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    private static <T> Task<T> done(T value, Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        if (error == null) source.setResult(value);
        else source.setException(error);
        return source.getTask();
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) defaults.put(e.getKey(), String.valueOf(e.getValue()));
        return done(null, null);
    }

    public synchronized Task<Void> setDefaultsAsync(int resourceId) {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            XmlResourceParser parser = app.getResources().getXml(resourceId);
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) tag = parser.getName();
                else if (event == XmlPullParser.TEXT && "key".equals(tag)) key = parser.getText();
                else if (event == XmlPullParser.TEXT && "value".equals(tag)) value = parser.getText();
                else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null) defaults.put(key, value == null ? "" : value);
                    key = value = null;
                } else if (event == XmlPullParser.END_TAG) tag = null;
            }
            return done(null, null);
        } catch (Exception e) {
            return done(null, new FirebaseRemoteConfigException("Could not read the defaults: " + e));
        }
    }

    /**
     * Settings are dropped, unlike Firebase, which applies the fetch timeout and minimum interval
     * they carry.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return done(null, null);
    }

    public void addOnConfigUpdateListener(ConfigUpdateListener listener) {
    }

    /**
     * The interval is ignored: every call stages an empty fetch, where Firebase serves its cached
     * values inside the interval.
     */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        fetched = new HashMap<>();
        return done(null, null);
    }

    public synchronized Task<Boolean> activate() {
        if (fetched == null) return done(false, null);
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return done(true, null);
    }

    public Task<Boolean> fetchAndActivate() {
        fetch(0);
        return activate();
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        String v = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return new FirebaseRemoteConfigValue(v);
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (String key : defaults.keySet()) all.put(key, getValue(key));
        for (String key : active.keySet()) all.put(key, getValue(key));
        return all;
    }
}
