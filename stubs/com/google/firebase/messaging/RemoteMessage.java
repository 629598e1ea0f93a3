/*
 * Plain stand-in for Firebase Cloud Messaging's RemoteMessage, read from the Bundle of a delivered
 * message: "google.message_id" is its id, keys "gcm.notification.title", ".body", ".channelId" and
 * ".imageUrl" make its notification (none without a title or body), the other string extras its data.
 */
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION = "gcm.notification.";
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getMessageId() {
        return bundle.getString("google.message_id");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        boolean shown = bundle.containsKey(NOTIFICATION + "title") || bundle.containsKey(NOTIFICATION + "body");
        return shown ? new Notification() : null;
    }

    public class Notification {
        public String getTitle() {
            return bundle.getString(NOTIFICATION + "title");
        }

        public String getBody() {
            return bundle.getString(NOTIFICATION + "body");
        }

        public String getChannelId() {
            return bundle.getString(NOTIFICATION + "channelId");
        }

        public Uri getImageUrl() {
            String url = bundle.getString(NOTIFICATION + "imageUrl");
            return url == null ? null : Uri.parse(url);
        }
    }
}
