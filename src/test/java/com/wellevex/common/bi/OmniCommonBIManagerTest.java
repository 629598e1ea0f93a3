/*
 * Checks end to end that an event logged through OmniCommonBIManager reaches the backend as a JSON
 * line. The tag "game" is mapped to the action sdk.game and a common param is added before
 * logEvent sends level_up. The uploaded line must carry the event type, its params, the common
 * param and the platform.
 */
package com.wellevex.common.bi;

import static com.wellevex.common.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayerActivity;
import com.wellevex.common.TestApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import server.BiRoutes;

@RunWith(RobolectricTestRunner.class)
public class OmniCommonBIManagerTest {

    @Test
    public void loggedEventsAreUploadedToTheBackend() throws Exception {
        TestApp.start(); // the manifest's init provider starts the BI client with the application
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        OmniCommonBIManager.addTagUploadAction("game", "sdk.game");
        OmniCommonBIManager.addCommonParam("server", "s1");
        OmniCommonBIManager.logEvent("game", "level_up", Collections.singletonMap("level", 3), false);

        // Uploads run on a schedule, so the test waits until the first line arrives.
        assertTrue(await(() -> !BiRoutes.lines("sdk.game").isEmpty()));
        List<String> lines = BiRoutes.lines("sdk.game");
        JSONObject log = new JSONObject(lines.get(0));
        assertEquals("level_up", log.getString("log_type"));
        assertEquals(3, log.getInt("level"));
        assertEquals("s1", log.getString("server"));
        assertEquals("ANDROID", log.getString("platform"));
    }
}
