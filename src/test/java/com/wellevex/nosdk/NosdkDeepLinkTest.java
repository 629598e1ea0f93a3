package com.wellevex.nosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;

import com.wellevex.common.TestApp;
import com.wellevex.nosdk.bean.CreateDeeplinkData;
import com.wellevex.nosdk.bean.DeepLinkPageParam;
import com.wellevex.nosdk.data.AppDataStore;
import com.wellevex.nosdk.share.deeplink.DeepLinkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/** Deep links: a created link, opened on another device first (first install), then handed to the activity. */
@RunWith(RobolectricTestRunner.class)
public class NosdkDeepLinkTest {
    private NosdkGame game;

    @After
    public void tearDown() {
        game.exit();
    }

    @Test
    public void aCreatedLinkComesBackAsFirstInstallDataAndThroughTheActivity() throws Exception {
        // A fresh process: no lookup left running by an earlier test's app (ended before its install referrer answered).
        Field fetching = DeepLinkManager.class.getDeclaredField("fetchingFirstInstall");
        fetching.setAccessible(true);
        fetching.set(null, false);
        game = NosdkGame.start();
        // The first start looked for first-install data and found none.
        assertTrue(TestApp.await(() -> "no-deep-link-data".equals(AppDataStore.getInstance().getFirstInstallParam())));
        OmniSdkApiManager.getInstance().setDeepLinkListener(data -> game.results.add(data.getLinkID() + " "
                + data.getExtInfo() + " " + data.isFirstInstallData()));
        OmniSdkApiManager.getInstance().createDeepLinkUrl("room=7", game.callback());
        assertEquals("10011 Login first.", game.next());
        game.guestLogin();
        DeepLinkPageParam page = new DeepLinkPageParam();
        OmniSdkApiManager.getInstance().createDeepLinkUrlV2("room=7", page, game.<CreateDeeplinkData>callback());
        assertTrue(game.next().startsWith("ok "));
        OmniSdkApiManager.getInstance().createDeepLinkUrl("room=7", game.callback());
        String link = game.next().substring(3);
        String id = Uri.parse(link).getLastPathSegment();

        // The link opened while the game runs reaches its activity.
        game.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals(id + " room=7 false", game.next());
        // So does the game's own scheme, with the ID in its query.
        game.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("unotest://open?linkID=" + id)));
        assertEquals(id + " room=7 false", game.next());

        // A friend opens the link page in this device's browser, then installs the game: at the
        // first start the server matches the device and the listener hears the link as first-install data.
        HttpURLConnection visit = (HttpURLConnection) new URL(System.getProperty("backend.url") + "/"
                + Uri.parse(link).getHost() + "/" + id).openConnection();
        visit.setRequestProperty("User-Agent", WebSettings.getDefaultUserAgent(game.activity));
        assertEquals(200, visit.getResponseCode());
        game.exit();
        AppDataStore.getInstance().setFirstInstallParam("");
        game = NosdkGame.start();
        assertEquals(id + " room=7 true", game.next());
        assertTrue(TestApp.await(() -> !fetching(fetching))); // the lookup has ended
        OmniSdkApiManager.getInstance().getFirstInstallDeepLinkData(game.activity);
        assertEquals(id + " room=7 true", game.next());
    }

    private static boolean fetching(Field field) {
        try {
            return field.getBoolean(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
