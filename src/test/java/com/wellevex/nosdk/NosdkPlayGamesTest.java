/*
 * Walks Google Play Games through OmniSdkApiManager. Sign-in fails until a Google Play services
 * package is registered with Robolectric's package manager. After that, authentication, player
 * info, achievements and saved game data are exercised. Single callbacks answer JSON with a code,
 * and achievements and saves answer 20000 only once their precondition holds.
 */
package com.wellevex.nosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.wellevex.nosdk.bean.GooglePlayGamesPlayerInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Google Play Games through its stand-in: sign in, the player, achievements, saved game data. */
@RunWith(RobolectricTestRunner.class)
public class NosdkPlayGamesTest {
    private NosdkGame game;

    @After
    public void tearDown() {
        game.exit();
    }

    @Test
    public void signInPlayerAchievementsAndSavedData() throws Exception {
        game = NosdkGame.start();
        OmniSdkApiManager sdk = OmniSdkApiManager.getInstance();
        sdk.initGooglePlayGames(game.activity);
        sdk.signInGooglePlayGames(game.activity, game.callback());
        // No services package is registered yet, so sign-in fails with 10003 and a message
        // reporting code=1.
        assertEquals("10003 GooglePlayService is not available, code=1", game.next());
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        // Registering the services package is what lets the next sign-in pass.
        shadowOf(game.activity.getPackageManager()).installPackage(services);
        sdk.signInGooglePlayGames(game.activity, game.callback());
        assertEquals("ok true", game.next());
        sdk.isGooglePlayGamesAuthenticated(game.activity, game.callback());
        assertEquals("ok true", game.next());
        sdk.getGooglePlayGamesPlayerInfo(game.activity, game.<GooglePlayGamesPlayerInfo>callback());
        assertTrue(game.next().startsWith("ok "));

        sdk.unlockAchievement(game.activity, "first_win", game.single());
        // An achievement not yet defined answers code 10000; after define, the same unlock answers
        // 20000.
        assertEquals(10000, new JSONObject(game.next()).getInt("code"));
        AchievementsClient.define("first_win", "First win", Achievement.TYPE_STANDARD, 0);
        sdk.unlockAchievement(game.activity, "first_win", game.single());
        assertEquals(20000, new JSONObject(game.next()).getInt("code"));
        sdk.queryAchievementInfo(game.activity, "first_win", game.single());
        String achievements = game.next();
        assertTrue(achievements, achievements.contains("first_win"));

        sdk.saveGameDataWithGoogleRecallAPI(game.activity, "{\"level\":3}", game.single());
        // Saving before any login answers code 10005; after the guest login the save answers
        // 20000, and the query returns the level.
        assertEquals(10005, new JSONObject(game.next()).getInt("code"));
        game.guestLogin();
        sdk.saveGameDataWithGoogleRecallAPI(game.activity, "{\"level\":3}", game.single());
        assertEquals(20000, new JSONObject(game.next()).getInt("code"));
        sdk.queryGameDataWithGoogleRecallAPI(game.activity, game.single());
        String saved = game.next();
        // The answer doubles as the failure message, so a miss shows what came back.
        assertTrue(saved, saved.contains("level"));
    }
}
