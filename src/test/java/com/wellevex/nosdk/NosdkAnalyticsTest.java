/*
 * Drives the analytics side of OmniSdkApiManager after a full init through NosdkGame. A game BI
 * event must reach the BI log route with a common param merged in, and the Firebase, AppsFlyer and
 * Facebook calls must go through and hand back IDs. Remote config must refuse a fetch before its
 * init, then serve defaults, custom data and fetch and activate results. Each test starts its own
 * game, and tearDown exits the SDK so the singleton starts over.
 */
package com.wellevex.nosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellevex.common.TestApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BiRoutes;

/** The game's analytics calls (BI log server, Firebase, AppsFlyer, Facebook) and the remote config. */
@RunWith(RobolectricTestRunner.class)
public class NosdkAnalyticsTest {
    private NosdkGame game;

    @After
    public void tearDown() {
        game.exit();
    }

    @Test
    public void gameEventsReachTheBiServerWithTheCommonParams() throws Exception {
        game = NosdkGame.start();
        OmniSdkApiManager sdk = OmniSdkApiManager.getInstance();
        // Added before the event, so the BI line for level_up is expected to carry "s-9" as well
        // as the event's own level.
        sdk.addBICommonParam("server_id", "s-9");
        sdk.logGameBI("level_up", "{\"level\":12}", true);
        // The BI upload is asynchronous, so the route for sdk.game_1001 (game ID 1001 from init)
        // is polled until a level_up line appears.
        assertTrue(TestApp.await(() -> BiRoutes.lines("sdk.game_1001").stream().anyMatch(l -> l.contains("level_up"))));
        String line = BiRoutes.lines("sdk.game_1001").stream().filter(l -> l.contains("level_up")).findFirst().get();
        assertTrue(line, line.contains("s-9") && line.contains("12"));
        // The third-party trackers take the same calls (their stand-ins only log them).
        sdk.logEventToFirebase(game.activity, "level_up", "{\"level\":12}");
        sdk.logEventToAppsFlyer(game.activity, "af_level_achieved", "{\"af_level\":12}");
        sdk.logEventToFb("fb_mobile_level_achieved", "{\"fb_level\":12}");
        sdk.getFirebaseAppInstanceId(game.activity, game.callback());
        // The callback records "ok " plus the ID, so a result longer than 10 characters means an
        // ID of at least 8 characters came back.
        assertTrue(game.next().length() > 10);
        assertFalse(sdk.getAppsFlyerUID(game.activity).isEmpty());
    }

    @Test
    public void remoteConfigServesTheDefaultsThenTheActivatedValues() throws Exception {
        game = NosdkGame.start();
        OmniSdkApiManager sdk = OmniSdkApiManager.getInstance();
        sdk.fetchRemoteConfig(0, game.single());
        // Fetching before initRemoteConfig answers with a JSON whose msg is "did not init".
        assertEquals("did not init", new JSONObject(game.next()).getString("msg"));
        sdk.initRemoteConfig(game.activity, 60, 5, game.single());
        assertEquals("Welcome to UNO!", sdk.getRemoteConfigStringValue("welcome_message"));
        assertTrue(sdk.getRemoteConfigBooleanValue("daily_bonus_enabled"));
        // The custom JSON values are read back typed: 4 as a long and 1.5 as a double, compared
        // with zero tolerance.
        sdk.setFirebaseCustomData("{\"max_players\":4,\"bonus_rate\":1.5}");
        assertEquals(4L, sdk.getRemoteConfigLongValue("max_players"));
        assertEquals(1.5, sdk.getRemoteConfigDoubleValue("bonus_rate"), 0.0);
        sdk.fetchRemoteConfig(0, game.single());
        assertTrue(new JSONObject(game.next()).getBoolean("success"));
        sdk.activateRemoteConfig(game.single());
        assertTrue(new JSONObject(game.next()).getBoolean("success"));
        sdk.fetchAndActivateRemoteConfig(game.single());
        assertTrue(new JSONObject(game.next()).getBoolean("success"));
        // The default string survives the fetch and the activate.
        assertEquals("Welcome to UNO!", sdk.getRemoteConfigStringValue("welcome_message"));
    }
}
