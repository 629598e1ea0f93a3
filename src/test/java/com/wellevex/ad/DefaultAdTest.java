/*
 * Shows house ads through showDefaultAd, then drives their dialog by moving the main looper clock
 * through the countdown and clicking its views. The first test shows the bundled ad for type 2
 * with a rewarded show listener. The second has the backend serve a remote house ad, waits until
 * init has stored its config version, then shows type 1 and expects the remote unit and no reward.
 */
package com.wellevex.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.wellevex.ad.bean.InitParams;
import com.wellevex.common.TestApp;
import com.wellevex.common.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import server.AdRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The house ads: the rewarded and interstitial dialogs with the countdown, the reward at its end, the click. */
@RunWith(RobolectricTestRunner.class)
public class DefaultAdTest {
    @Test
    public void rewardedHouseAdRewardsWhenTheCountdownEnds() throws Exception {
        Activity activity = AdEvents.start();
        AdEvents events = new AdEvents();
        WellevexAdSdk sdk = WellevexAdSdk.getInstance();
        sdk.setDefaultRewardedAdShowListener(events);
        sdk.setDefaultAdPaidListener(events);
        // Without init or a remote config, the bundled unit default_p10 is what type 2 shows.
        sdk.showDefaultAd(activity, 2);
        assertTrue(events.await("showed default_p10"));
        // The paid event with ad type 2 and a value of 0 already arrives when the dialog shows,
        // before the countdown.
        assertTrue("the dialog hands on the paid event", events.list.contains("paid 2 0"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The close button stays hidden while the countdown runs.
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_close).getVisibility());
        assertFalse(events.list.contains("reward examplepartner 0"));

        // Moving the clock 6 s ends the countdown, which gives the reward, type examplepartner
        // with amount 0, and shows the close button.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(events.await("reward examplepartner 0"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_close).getVisibility());
        // A click on the ad content opens the store page of the ad's package as a market URI.
        dialog.findViewById(R.id.iv_ad_content).performClick();
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.p10", store.getDataString());
        dialog.findViewById(R.id.close_container).performClick();
        assertTrue(events.await("dismissed default_p10"));
    }

    @Test
    public void remoteHouseAdsComeBeforeTheBundledOnes() throws Exception {
        Activity activity = AdEvents.start();
        AdRoutes.houseAd(AdEvents.GAME_ID, "house_remote", "portrait", 0, "com.example.remote", 3, "c62828", "00897b");
        AdEvents events = new AdEvents();
        WellevexAdSdk sdk = WellevexAdSdk.getInstance();
        sdk.init(activity, new InitParams(), events);
        // The show has to find the remote ad, so the test waits until init has saved the remote
        // config version.
        assertTrue(TestApp.await(() -> !SpUtils.getString(activity, "omni_default_ads_remote_config_last_version").isEmpty()));
        sdk.setDefaultInterstitialAdListener(events);
        sdk.showDefaultAd(activity, 1);
        assertTrue(events.await("showed house_remote"));
        // After 4 s the countdown is over and the dialog can be closed; a type 1 show never gives
        // a reward line.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().findViewById(R.id.close_container).performClick();
        assertTrue(events.await("dismissed house_remote"));
        assertFalse(events.list.stream().anyMatch(e -> e.startsWith("reward")));
    }
}
