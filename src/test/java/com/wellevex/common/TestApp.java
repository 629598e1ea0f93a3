package com.wellevex.common;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.lifecycle.ProcessLifecycleOwner;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Test helper: the parts of the app start that Robolectric leaves to the test, and waiting. */
public final class TestApp {
    private TestApp() {
    }

    /**
     * Starts the backend stand-in and creates the manifest's content providers and the process
     * lifecycle, as the system does when it starts the app (Robolectric does not).
     */
    public static Context start() throws Exception {
        BackendServer.start();
        Context context = RuntimeEnvironment.getApplication();
        ProcessLifecycleOwner.get();
        installProviders(context);
        return context;
    }

    private static Context providersOf;

    /** Creates the manifest's content providers, once per application, as the system does. */
    public static void installProviders(Context app) throws Exception {
        if (app == providersOf) return;
        providersOf = app;
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            ContentProvider p = Class.forName(provider.name).asSubclass(ContentProvider.class).getConstructor().newInstance();
            p.attachInfo(app, provider);
            ShadowContentResolver.registerProviderInternal(provider.authority, p);
        }
    }

    /** Runs posted main-thread work and waits (up to 15 s) until the condition holds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }
}
