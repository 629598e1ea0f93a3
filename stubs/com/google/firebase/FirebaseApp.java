/*
 * Plain stand-in for Firebase's FirebaseApp (Firebase is a service, not rebuilt): the default app
 * that initializeApp sets up once per process; it contacts nothing.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) defaultApp = new FirebaseApp();
        return defaultApp;
    }
}
