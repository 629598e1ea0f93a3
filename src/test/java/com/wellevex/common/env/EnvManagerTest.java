/*
 * Checks that EnvManager stores the chosen environment, that EnvApiManager's base URLs follow it,
 * and that a backend.url system property rewrites each host as a path under that server. The
 * property and the environment are global, so the test clears backend.url first and the After hook
 * restores both.
 */
package com.wellevex.common.env;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnvManagerTest {
    /**
     * Saved at construction so tearDown can put back the suite's backend setting.
     */
    private final String backend = System.getProperty("backend.url");

    @After
    public void tearDown() {
        if (backend != null) System.setProperty("backend.url", backend);
        // Back to RELEASE so later tests see the default environment.
        EnvApiManager.INSTANCE.setEnv(Environment.RELEASE);
    }

    @Test
    public void setEnvSwitchesTheBaseUrlsAndIsKept() {
        // Without the property, each environment's own hosts are returned.
        System.clearProperty("backend.url");
        Context context = RuntimeEnvironment.getApplication();
        EnvManager.setEnv(context, Environment.TEST);
        assertEquals(Environment.TEST, EnvManager.getEnv(context));
        assertEquals(Environment.TEST, EnvApiManager.getCurrentEnv());
        assertEquals("https://sdk.office.platform.example", EnvApiManager.getOmniSdkBaseUrl());
        assertEquals("https://gate.office.platform.example", EnvApiManager.getMtcBaseUrl());

        EnvManager.setEnvString(context, "PREVIEW", true);
        assertEquals(Environment.PREVIEW, EnvManager.getEnv(context));
        assertEquals("wss://chat-ws-pre.platform.example", EnvApiManager.getChatBaseUrl());

        // The backend setting moves every host under the stand-in server.
        System.setProperty("backend.url", "http://127.0.0.1:8");
        assertEquals("http://127.0.0.1:8/push-pre.platform.example", EnvApiManager.getPushBaseUrl());
        // A wss host maps onto ws, so websocket URLs keep a websocket scheme on the plain server.
        assertEquals("ws://127.0.0.1:8/chat-ws-pre.platform.example", EnvApiManager.getChatBaseUrl());
        System.clearProperty("backend.url");
    }
}
