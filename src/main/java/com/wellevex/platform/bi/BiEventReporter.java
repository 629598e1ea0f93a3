/*
 * Process-wide singleton that logs each analytics event at debug level and then hands it to the
 * one registered listener; with no listener set, events are only logged.
 */
package com.wellevex.platform.bi;

import com.wellevex.common.utils.LogUtils;

import java.util.Map;

public class BiEventReporter {

    private static BiEventReporter instance;
    private WellevexBILogEventListener listener;

    private BiEventReporter() {
    }

    public static BiEventReporter getInstance() {
        if (instance == null) {
            synchronized (BiEventReporter.class) {
                // Second check under the class lock keeps two racing threads from each creating an
                // instance.
                if (instance == null) {
                    instance = new BiEventReporter();
                }
            }
        }
        return instance;
    }

    public void setListener(WellevexBILogEventListener listener) {
        this.listener = listener;
    }

    public void logEvent(String eventName) {
        reportEvent(eventName, null);
    }

    public void reportEvent(String eventName, Map data) {
        LogUtils.d("Examplesoft log " + eventName + ", data = " + (data != null ? data.toString() : null));
        if (listener != null) listener.onLogEvent(eventName, data);
    }
}
