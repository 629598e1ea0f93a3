package com.wellevex.nosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayerActivity;
import com.wellevex.common.TestApp;
import com.wellevex.nosdk.bean.User;
import com.wellevex.nosdk.callback.OnSdkCallback;
import com.wellevex.nosdk.callback.SdkInitCallback;
import com.wellevex.nosdk.callback.SdkLoginCallback;
import com.wellevex.nosdk.channel.ChannelType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.NosdkRoutes;

import java.util.ArrayList;
import java.util.List;

/** A share link made by one player and opened by the game: its extra info reaches the game. */
@RunWith(RobolectricTestRunner.class)
public class NosdkDeepLinkTest {
    private final List<String> events = new ArrayList<>();
    private final OnSdkCallback<String> linkCallback = new OnSdkCallback<String>() {
        @Override
        public void onSuccess(String url) {
            events.add(url);
        }

        @Override
        public void onFailed(int code, String msg) {
            events.add(String.valueOf(code));
        }
    };

    @After
    public void tearDown() {
        OmniSdkApiManager.getInstance().setDeepLinkListener(null);
        OmniSdkApiManager.getInstance().logout();
        OmniSdkApiManager.getInstance().exitSdk();
    }

    @Test
    public void aCreatedLinkOpenedByTheGameHandsItsExtraInfoToTheGame() throws Exception {
        TestApp.start();
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The link's data comes back AES-128 encrypted with the game key: a game with a 16-byte key.
        NosdkRoutes.game(1002, "uno-test-key-002");
        OmniSdkApiManager.getInstance().init(game, "1002", "uno-test-key-002", new SdkInitCallback() {
            @Override
            public void onSuccess() {
                events.add("init");
            }

            @Override
            public void onFailure(int code, String msg) {
                events.add(msg);
            }
        });
        assertTrue(TestApp.await(() -> !events.isEmpty()));
        // A link needs a player.
        OmniSdkApiManager.getInstance().createDeepLinkUrl("reward=7", linkCallback);
        assertEquals("10011", events.get(events.size() - 1));

        OmniSdkApiManager.getInstance().login(ChannelType.LOGIN_GUEST, new SdkLoginCallback() {
            @Override
            public void onSuccess(User user) {
                events.add("login");
            }

            @Override
            public void onFailure(int code, String msg) {
                events.add(msg);
            }
        });
        assertTrue(TestApp.await(() -> ShadowDialog.getLatestDialog() != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertTrue(TestApp.await(() -> events.contains("login")));

        int before = events.size();
        OmniSdkApiManager.getInstance().createDeepLinkUrl("reward=7", linkCallback);
        assertTrue(TestApp.await(() -> events.size() > before));
        String url = events.get(events.size() - 1);
        assertTrue(url, url.startsWith("https://s.share-link.example/"));

        List<String> caught = new ArrayList<>();
        OmniSdkApiManager.getInstance().setDeepLinkListener(data -> caught.add(data.getLinkID() + " " + data.getExtInfo()));
        OmniSdkApiManager.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        assertTrue(TestApp.await(() -> !caught.isEmpty()));
        assertEquals(Uri.parse(url).getLastPathSegment() + " reward=7", caught.get(0));
    }
}
