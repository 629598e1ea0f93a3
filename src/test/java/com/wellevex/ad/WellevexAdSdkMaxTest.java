/*
 * Exercises the AppLovin MAX path of WellevexAdSdk against AppLovin classes and AdRoutes backend
 * routes set up by each test: init with privacy, per-account segments carried across a restart,
 * interstitial and banner flows, and multi-placement rewarded loading. Every test starts the
 * activity, then calls initMax, which sets privacy consent before initializing and waits for the
 * init callback. Listeners are registered before any load so AdEvents records every callback. The
 * After hook resets the no-fill flag and the startup config that all tests share.
 */
package com.wellevex.ad;

import android.app.Activity;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.wellevex.ad.bean.InitParams;
import com.wellevex.ad.bean.WellevexAdSize;
import com.wellevex.ad.platform.protocol.AdsMultiLoadConfigManager;
import com.wellevex.common.TestApp;
import com.wellevex.common.utils.SpUtils;
import com.wellevex.nosdk.bean.User;
import com.wellevex.nosdk.data.AppDataStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import server.AdRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The AppLovin MAX path, as the engine drives it through WellevexAdSdk.getInstance(). */
@RunWith(RobolectricTestRunner.class)
public class WellevexAdSdkMaxTest {
    /**
     * Records the callback strings of every listener the tests register; initMax and the
     * assertions read the same list.
     */
    private final AdEvents events = new AdEvents();

    /**
     * AppLovinSdk.noFill and the startup config are static, so they are reset after each test to
     * keep one test's settings out of the next.
     */
    @After
    public void fill() throws Exception {
        AppLovinSdk.noFill = false;
        AdRoutes.startupConfig(AdEvents.GAME_ID, new JSONObject());
    }

    private WellevexAdSdk initMax(Activity activity) throws Exception {
        WellevexAdSdk sdk = WellevexAdSdk.getInstance();
        InitParams params = new InitParams();
        params.setAppKey("max-app-key");
        // Consent false here is what makes hasUserConsent read false in the first test.
        sdk.setPrivacyConsent(activity, false);
        sdk.initMax(activity, params, events);
        assertTrue(events.await("init "));
        return sdk;
    }

    @Test
    public void initMaxInitializesAppLovinAndForwardsPrivacy() throws Exception {
        Activity activity = AdEvents.start();
        WellevexAdSdk sdk = initMax(activity);
        AppLovinSdk appLovin = AppLovinSdk.getInstance(activity);
        // initMax sets the mediation provider to "max" and passes the app key through as the SDK
        // key.
        assertEquals("max", appLovin.configuration.mediationProvider);
        assertEquals("max-app-key", appLovin.configuration.sdkKey);
        assertTrue(!AppLovinPrivacySettings.hasUserConsent(activity));
        // Marking the user as age-restricted turns on do-not-sell.
        sdk.setIsAgeRestrictedUser(activity, true);
        assertTrue(AppLovinPrivacySettings.isDoNotSell(activity));
        // The debugger may appear only after posted main-thread work runs, so the check below
        // waits for it.
        sdk.openTestSuite(activity);
        assertTrue(TestApp.await(() -> appLovin.debuggerShown));
    }

    @Test
    public void segmentsOfTheSignedInAccountReachTheNextStart() throws Exception {
        // The assertions below expect two segments with values 0 and 7, so the entry for 999 with
        // "1" does not reach AppLovin.
        AdRoutes.segments("acc-7", new JSONObject("{\"111\": \"\", \"222\": \"7\", \"999\": \"1\"}"));
        Activity activity = AdEvents.start();
        User user = new User();
        user.setAccountId("acc-7");
        // Tag fetching reads the signed-in account from AppDataStore; it is set back to null at
        // the end because the store is shared across tests.
        AppDataStore.getInstance().setCurrentUser(user);
        initMax(activity).asyncUpdateUserAdsTags(activity);
        // asyncUpdateUserAdsTags saves the segments under max_segments_config_key; the test then
        // relaunches and initializes again to see them applied.
        assertTrue(TestApp.await(() -> !SpUtils.getString(activity, "max_segments_config_key").isEmpty()));

        // The list is cleared so the second initMax waits for a fresh init callback, not the one
        // from the first start.
        AdEvents.launch();
        events.list.clear();
        initMax(activity);
        AppLovinSdk appLovin = AppLovinSdk.getInstance(activity);
        assertEquals("acc-7", appLovin.getSettings().getUserIdentifier());
        assertEquals(2, appLovin.configuration.segments.segments.size());
        assertEquals(Arrays.asList(0, 7), Arrays.asList(appLovin.configuration.segments.segments.get(0).values.get(0),
                appLovin.configuration.segments.segments.get(1).values.get(0)));
        AppDataStore.getInstance().setCurrentUser(null);
    }

    @Test
    public void interstitialBannerAndStatus() throws Exception {
        Activity activity = AdEvents.start();
        WellevexAdSdk sdk = initMax(activity);
        sdk.setInterstitialAdListener(events);
        sdk.setBannerAdListener(events);
        sdk.setOnPaidEventListener(events);
        sdk.loadInterstitialAd(activity, Collections.singletonList("max-int"));
        assertTrue(events.await("loaded max-int"));
        // getAdLoadedStatus returns 1 once "max-int" has loaded.
        assertEquals(1, sdk.getAdLoadedStatus(activity, "max-int", 1));
        assertEquals(Collections.singletonList("max-int"), sdk.getLoadedInterstitialAdList(activity));
        sdk.showInterstitialAd(activity, "max-int");
        assertTrue(events.await("dismissed max-int"));
        // Showing the ad also fires the paid-event listener, recorded as "paid 1 1000".
        assertTrue(events.list.contains("paid 1 1000"));

        // No separate load call precedes the banner; showBannerAd itself leads to the "loaded"
        // callback.
        sdk.showBannerAd(activity, "max-banner", new WellevexAdSize(320, 50), 0);
        assertTrue(events.await("loaded max-banner"));
        sdk.hideAllBannerAd();
    }

    @Test
    public void multiPlacementRewardedLoadsEachPlacementAndRewards() throws Exception {
        // Multi-load is enabled in two places: the Max entry of the startup config here, and
        // setEnableMultiAdLoad below.
        AdRoutes.startupConfig(AdEvents.GAME_ID, new JSONObject("{\"mediationConf\": {\"Max\": {\"canAdsMultiLoad\": true}}}"));
        // The backend maps the placement max-rv to two placement ids.
        AdRoutes.placements(AdEvents.GAME_ID, "max", new JSONObject("{\"max-rv\": [\"max-rv-a\", \"max-rv-b\"]}"));
        Activity activity = AdEvents.start();
        WellevexAdSdk sdk = initMax(activity);
        sdk.setEnableMultiAdLoad(true);
        sdk.setRewardedAdLoadListener(events);
        sdk.setRewardedAdShowListener(events);
        // Waits until the two-id mapping for max-rv has been fetched before loading.
        assertTrue(TestApp.await(() -> AdsMultiLoadConfigManager.getAdMultiPlacementIDArray("max-rv").length == 2));

        sdk.loadRewardedAd(activity, Collections.singletonList("max-rv"));
        // One "loaded max-rv" is reported for the group, while both underlying ads become ready.
        assertTrue(events.await("loaded max-rv"));
        assertTrue(TestApp.await(() -> MaxRewardedAd.getInstance("max-rv-a").isReady() && MaxRewardedAd.getInstance("max-rv-b").isReady()));
        sdk.showRewardedAd(activity, "max-rv");
        assertTrue(events.await("dismissed max-rv"));
        assertTrue(events.list.containsAll(Arrays.asList("showed max-rv", "reward coins 10")));
    }
}
