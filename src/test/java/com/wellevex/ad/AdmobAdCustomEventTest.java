/*
 * Loads a rewarded ad through com.wellevex.ad.custom.AdmobAdCustomEvent, made by reflection with
 * its no-argument constructor, and records on events what the callbacks built by callback report.
 * The unit id reaches the adapter as the "parameter" string of the server Bundle. onSuccess stores
 * the loaded ad in the one-slot array the test polls and hands back the show callback, whose
 * reports the show test then checks.
 */
package com.wellevex.ad;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.wellevex.common.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertTrue;

/** The custom event adapter, created by class name as AdMob's mediation does, loading and showing its unit. */
@RunWith(RobolectricTestRunner.class)
public class AdmobAdCustomEventTest {
    /**
     * Shared by the load and show callbacks of one test; JUnit makes a new instance per test, so
     * nothing carries over.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Test
    public void rewardedCustomEventLoadsItsUnitAndForwardsTheShow() throws Exception {
        Activity activity = AdEvents.start();
        Adapter adapter = (Adapter) Class.forName("com.wellevex.ad.custom.AdmobAdCustomEvent").getDeclaredConstructor().newInstance();
        // A one-slot array, because the anonymous callback cannot assign a local variable but can
        // fill an array slot.
        MediationRewardedAd[] loaded = new MediationRewardedAd[1];
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, parameter("custom-rv")), callback(loaded));
        assertTrue(TestApp.await(() -> loaded[0] != null));
        loaded[0].showAd(activity);
        // Waits for closed, the last report of the show; by then the opened, impression and reward
        // reports must already be there.
        assertTrue(TestApp.await(() -> events.contains("closed")));
        assertTrue(events.containsAll(List.of("opened", "impression", "reward coins 10")));
    }

    @Test
    public void aCustomEventWithoutAUnitFails() throws Exception {
        Activity activity = AdEvents.start();
        Adapter adapter = (Adapter) Class.forName("com.wellevex.ad.custom.AdmobAdCustomEvent").getDeclaredConstructor().newInstance();
        // An empty Bundle has no unit, and the failure with code 101 is checked without waiting,
        // so it has to arrive before loadRewardedAd returns.
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, new Bundle()), callback(new MediationRewardedAd[1]));
        assertTrue(events.contains("failed 101"));
    }

    private static Bundle parameter(String unitId) {
        Bundle server = new Bundle();
        server.putString("parameter", unitId);
        return server;
    }

    private MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback(MediationRewardedAd[] loaded) {
        MediationRewardedAdCallback shown = new MediationRewardedAdCallback() {
            public void onUserEarnedReward(RewardItem item) { events.add("reward " + item.getType() + " " + item.getAmount()); }
            public void reportAdClicked() { events.add("clicked"); }
            public void reportAdImpression() { events.add("impression"); }
            public void onAdOpened() { events.add("opened"); }
            public void onAdClosed() { events.add("closed"); }
            public void onAdFailedToShow(AdError error) { events.add("show failed " + error.getCode()); }
        };
        return new MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>() {
            // Returning shown is what routes the later show reports of this ad into events.
            public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) { loaded[0] = ad; return shown; }
            public void onFailure(AdError error) { events.add("failed " + error.getCode()); }
        };
    }
}
