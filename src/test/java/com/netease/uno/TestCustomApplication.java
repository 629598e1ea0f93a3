package com.netease.uno;

import com.wellevex.common.TestApp;

import server.BackendServer;

/**
 * The manifest's application as the system starts it (robolectric.properties names this class):
 * Robolectric creates no content providers, but the system creates the manifest's providers before
 * the application's onCreate, and the app's start reads what they set up. The backend stand-in is
 * started first, so that the start's calls go to it.
 */
public class TestCustomApplication extends CustomApplication {
    @Override
    public void onCreate() {
        try {
            BackendServer.start();
            TestApp.installProviders(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
