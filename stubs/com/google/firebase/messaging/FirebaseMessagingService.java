/*
 * Plain stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the service that a
 * message or a new token is handed to (a test or the start example calls the hooks).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
