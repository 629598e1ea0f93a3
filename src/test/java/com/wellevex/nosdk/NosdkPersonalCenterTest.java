/*
 * Logs in as a guest with a suggested game registered on the server, opens the personal center,
 * and checks its name, link buttons and suggestion row. It then clicks the suggestion. The dialog
 * and its suggestion list fill asynchronously, so each is awaited through shownCenter before it is
 * read. The store intent that the click starts is read back from the activity's shadow.
 */
package com.wellevex.nosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellevex.common.TestApp;
import com.wellevex.nosdk.view.dialog.PersonalCenterDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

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

    /**
     * Scans every dialog shown so far for a showing PersonalCenterDialog; it returns null until
     * one is up, which lets it serve as an await condition.
     */
    private static PersonalCenterDialog shownCenter() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PersonalCenterDialog && dialog.isShowing()) return (PersonalCenterDialog) dialog;
        }
        return null;
    }

    @Test
    public void aGuestSeesThePersonalCenterAndASuggestedGameOpensItsStorePage() throws Exception {
        NosdkGame game = NosdkGame.start();
        // Registered before login, so the server lists game 2002 as a suggestion for game 1001.
        NosdkRoutes.recommend(1001, 2002, "Other Game", "com.example.othergame");
        game.guestLogin();

        OmniSdkApiManager.getInstance().showPersonalCenter();
        assertTrue(TestApp.await(() -> shownCenter() != null));
        // The first child of rv_suggest_game holds the game rows; they arrive after the dialog, so
        // a count of one is awaited.
        ViewGroup suggested = (ViewGroup) ((ViewGroup) shownCenter().findViewById(R.id.rv_suggest_game)).getChildAt(0);
        assertTrue(TestApp.await(() -> suggested.getChildCount() == 1));
        PersonalCenterDialog center = shownCenter();
        // A guest account shows the welcome-guest text rather than a player name.
        assertEquals(game.activity.getString(R.string.n_sdk_welcome_guest_player),
                ((TextView) center.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(View.VISIBLE, center.findViewById(R.id.tv_suggest_title).getVisibility());
        // One link button for each linkable channel the server offers (all but the guest one).
        assertEquals(NosdkRoutes.game(1001).config.getJSONArray("loginChannels").length() - 1,
                ((ViewGroup) center.findViewById(R.id.linear_link_channel_container)).getChildCount());

        View other = suggested.getChildAt(0);
        assertEquals("Other Game", ((TextView) other.findViewById(R.id.tv_game_name)).getText().toString());
        other.performClick();
        // Not installed here: its page in the Play Store opens.
        Intent opened = Shadows.shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.example.othergame", opened.getDataString());
        assertEquals("com.android.vending", opened.getPackage());
    }
}
