/*
 * Checks the app's start under Robolectric: the application that TestApp.start brings up has
 * handed itself to the SDK managers and counts time from startup, the launcher intent resolves to
 * UnoActivity, and that activity registers itself with UnityPlayer. It also checks that the
 * deep-link and auth schemes resolve to UnoActivity, and that the link ids and push taps the
 * activity receives reach the data store and the push listener.
 */
package com.netease.uno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;
import com.wellevex.common.TestApp;
import com.wellevex.crosspromotion.config.SdkConfig;
import com.wellevex.nosdk.OmniSdkApiManager;
import com.wellevex.nosdk.data.AppDataStore;
import com.wellevex.push.OmniPushSdkManager;
import com.wellevex.push.bean.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's start: the manifest's application, then its launcher, the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class CustomApplicationTest {
    /**
     * The running application, taken afresh before each test.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = TestApp.start();
    }

    /**
     * Resolves the intent within this app's package only and returns the chosen activity's class
     * name, or null when nothing matches.
     */
    private String handler(Intent intent, int flags) {
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent.setPackage(app.getPackageName()), flags);
        return info == null ? null : info.activityInfo.name;
    }

    @Test
    public void theApplicationStartsTheSdksAndTheLauncherIsTheGameActivity() throws Exception {
        assertTrue(app instanceof CustomApplication);
        assertSame(app, OmniSdkApiManager.getInstance().getAppContext());
        assertSame(app, SdkConfig.INSTANCE.getAppContext());
        // The elapsed time is expected in milliseconds: under a minute at this point, and at least
        // 50 more after a 50 ms sleep.
        float elapsed = CustomApplication.GetElapsedTimeFromStartup();
        assertTrue(elapsed >= 0 && elapsed < 60000);
        Thread.sleep(50);
        assertTrue(CustomApplication.GetElapsedTimeFromStartup() >= elapsed + 50);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        assertEquals(UnoActivity.class.getName(), handler(main, 0));
        Activity game = Robolectric.buildActivity(UnoActivity.class, main).setup().get();
        assertSame(game, UnityPlayer.currentActivity);
    }

    @Test
    public void theGameActivityTakesTheLinksAndHandsLinksAndPushTapsOn() throws Exception {
        for (String link : new String[] {"unotest://open?linkID=L1", "https://s.share-link.example/L2",
                "omniwebstore://store/auth", "https://omniauth.gamestudio.example/web/auth"}) {
            // MATCH_DEFAULT_ONLY keeps only activities whose filters also carry CATEGORY_DEFAULT,
            // as a browsable view intent needs; the link is the assertion's message so a failing
            // one is named.
            assertEquals(link, UnoActivity.class.getName(), handler(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE), PackageManager.MATCH_DEFAULT_ONLY));
        }
        ActivityController<UnoActivity> game = Robolectric.buildActivity(UnoActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("unotest://open?linkID=L1"))).setup();
        // The link id comes from the linkID query parameter of the custom scheme; the share link
        // below carries it as its last path segment instead.
        assertEquals("L1", AppDataStore.getInstance().getCurrentLinkId());

        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://s.share-link.example/L2")));
        assertEquals("L2", AppDataStore.getInstance().getCurrentLinkId());

        List<Message> received = new CopyOnWriteArrayList<>();
        OmniPushSdkManager.INSTANCE.setOnReceiveMessageListener(received::add);
        // A push tap arrives as extras holding the scheme marker and the game data; delivery to
        // the listener is asynchronous, hence the polling await.
        game.newIntent(new Intent().putExtra("scheme", "omni-push-sdk").putExtra("gameData", "{\"gift\":2}"));
        assertTrue(TestApp.await(() -> received.size() == 1));
        assertEquals("{\"gift\":2}", received.get(0).getGameData());
    }
}
