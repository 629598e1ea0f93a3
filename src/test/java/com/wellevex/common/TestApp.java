package com.wellevex.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.lifecycle.ProcessLifecycleOwner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class)).create(provider);
        }
        return context;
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
