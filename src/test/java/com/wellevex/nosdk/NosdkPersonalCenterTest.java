package com.wellevex.nosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;
import com.wellevex.common.TestApp;
import com.wellevex.nosdk.bean.User;
import com.wellevex.nosdk.callback.SdkInitCallback;
import com.wellevex.nosdk.callback.SdkLoginCallback;
import com.wellevex.nosdk.channel.ChannelType;
import com.wellevex.nosdk.view.dialog.PersonalCenterDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import server.NosdkRoutes;

/** The personal center after a guest login: the player, the link buttons, a suggested game. */
@RunWith(RobolectricTestRunner.class)
public class NosdkPersonalCenterTest {

    @After
    public void tearDown() {
        // The stored player outlives the test (SpUtils keeps its store).
        OmniSdkApiManager.getInstance().logout();
        OmniSdkApiManager.getInstance().exitSdk();
    }

    private static PersonalCenterDialog shownCenter() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PersonalCenterDialog && dialog.isShowing()) return (PersonalCenterDialog) dialog;
        }
        return null;
    }

    @Test
    public void aGuestSeesThePersonalCenterAndASuggestedGameOpensItsStorePage() throws Exception {
        TestApp.start();
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        NosdkRoutes.recommend(1001, 2002, "Other Game", "com.example.othergame");
        List<String> results = new ArrayList<>();
        OmniSdkApiManager.getInstance().init(game, "1001", "uno-test-key-001", new SdkInitCallback() {
            @Override
            public void onSuccess() {
                results.add("init");
            }

            @Override
            public void onFailure(int code, String msg) {
                results.add(msg);
            }
        });
        assertTrue(TestApp.await(() -> !results.isEmpty()));
        OmniSdkApiManager.getInstance().login(ChannelType.LOGIN_GUEST, new SdkLoginCallback() {
            @Override
            public void onSuccess(User user) {
                results.add("login");
            }

            @Override
            public void onFailure(int code, String msg) {
                results.add(msg);
            }
        });
        // The privacy box comes first for a new player.
        assertTrue(TestApp.await(() -> ShadowDialog.getLatestDialog() != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertTrue(TestApp.await(() -> results.size() == 2));
        assertEquals("login", results.get(1));

        OmniSdkApiManager.getInstance().showPersonalCenter();
        assertTrue(TestApp.await(() -> shownCenter() != null));
        ViewGroup suggested = (ViewGroup) ((ViewGroup) shownCenter().findViewById(R.id.rv_suggest_game)).getChildAt(0);
        assertTrue(TestApp.await(() -> suggested.getChildCount() == 1));
        PersonalCenterDialog center = shownCenter();
        assertEquals(game.getString(R.string.n_sdk_welcome_guest_player),
                ((TextView) center.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(View.VISIBLE, center.findViewById(R.id.tv_suggest_title).getVisibility());
        // One link button for each linkable channel the server offers (all but the guest one).
        assertEquals(NosdkRoutes.game(1001).config.getJSONArray("loginChannels").length() - 1,
                ((ViewGroup) center.findViewById(R.id.linear_link_channel_container)).getChildCount());

        View other = suggested.getChildAt(0);
        assertEquals("Other Game", ((TextView) other.findViewById(R.id.tv_game_name)).getText().toString());
        other.performClick();
        // Not installed here: its page in the Play Store opens.
        Intent opened = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.example.othergame", opened.getDataString());
        assertEquals("com.android.vending", opened.getPackage());
    }
}
