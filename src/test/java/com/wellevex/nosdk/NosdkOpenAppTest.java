/*
 * Checks OmniSdkApiManager's app-launch helpers against Robolectric's package manager. A package
 * counts as installed, and can be opened, once it is registered with a launcher activity. The
 * launch intent carries data that the receiving side's onNewIntent turns into an open-app event,
 * and the store and scheme helpers start view intents. Started activities are read back from the
 * activity's shadow instead of running.
 */
package com.wellevex.nosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** Opening another app with data (and receiving it), the market page, a scheme URL, the installed checks. */
@RunWith(RobolectricTestRunner.class)
public class NosdkOpenAppTest {
    private NosdkGame game;

    @After
    public void tearDown() {
        game.exit();
    }

    @Test
    public void openAppMarketAndSchemeStartTheirIntents() throws Exception {
        game = NosdkGame.start();
        OmniSdkApiManager sdk = OmniSdkApiManager.getInstance();
        // With nothing registered, both the installed check and the launch fail.
        assertFalse(sdk.checkAppIsInstall(game.activity, "com.friend.game"));
        assertFalse(sdk.openApp(game.activity, "com.friend.game", "gift=1"));
        ShadowPackageManager pm = shadowOf(game.activity.getPackageManager());
        // The package info makes the installed check pass; the main activity with a MAIN and
        // LAUNCHER filter is what the launch resolves to.
        PackageInfo friend = new PackageInfo();
        friend.packageName = "com.friend.game";
        pm.installPackage(friend);
        ComponentName main = new ComponentName("com.friend.game", "com.friend.game.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        assertTrue(sdk.checkAppIsInstall(game.activity, "com.friend.game"));
        assertFalse(sdk.checkMessengerInstall(game.activity));

        assertTrue(sdk.openApp(game.activity, "com.friend.game", "gift=1"));
        Intent opened = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(main, opened.getComponent());
        // The other app runs this SDK too: its activity hands the intent on, the listener hears who sent what.
        sdk.setOnOpenAppListener(data -> game.results.add(data.getFromAppPkg() + " " + data.getExtraData()));
        // Handing the launched intent back acts as the receiving app; the sender it reports is
        // this game's own package.
        sdk.onNewIntent(opened);
        assertEquals("com.drarotia.uno gift=1", game.next());

        // The store page is for the game's own package and is pinned to the store package given
        // here.
        assertTrue(sdk.goToMarketDetail(game.activity, "com.android.vending"));
        Intent market = shadowOf(game.activity).getNextStartedActivity();
        assertEquals("market://details?id=com.drarotia.uno", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        assertTrue(sdk.openSchemeUrl(game.activity, "friendgame://room/7"));
        assertEquals("friendgame://room/7", shadowOf(game.activity).getNextStartedActivity().getDataString());
    }
}
