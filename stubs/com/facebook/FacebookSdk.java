/* Plain stand-in for the Facebook SDK's FacebookSdk (login, graph and share are not rebuilt; see LoginManager). */
package com.facebook;

import java.util.HashSet;
import java.util.Set;

/** Initialised at start, as the real SDK is by its init provider; the settings are kept. */
public final class FacebookSdk {
    private static final Set<LoggingBehavior> behaviors = new HashSet<>();
    private static boolean debugEnabled, autoLogAppEvents = true, advertiserIdCollection = true;

    public static boolean isInitialized() {
        return true;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        behaviors.add(behavior);
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEvents = enabled;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIdCollection = enabled;
    }
}
