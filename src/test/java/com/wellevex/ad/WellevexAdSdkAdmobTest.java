/*
 * Exercises the AdMob path of the WellevexAdSdk facade against the backend routes of AdRoutes:
 * init, banners, interstitials, rewarded ads, paid events, preloading, and the server's startup
 * config and ad value data. Each test starts a fresh app with AdEvents.start, inits through init,
 * which waits for the init line, and sets the listeners before the loads whose events it checks.
 * In these tests the paid line's ad type is 1 for interstitial, 2 for rewarded and 3 for banner.
 * Tests that change the server config set it back to empty at their end.
 */
package com.wellevex.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.ads.VunglePrivacySettings;
import com.wellevex.ad.bean.InitParams;
import com.wellevex.ad.bean.WellevexAdSize;
import com.wellevex.common.TestApp;
import com.wellevex.common.utils.SpUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

import server.AdRoutes;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The AdMob path, as the engine drives it through WellevexAdSdk.getInstance(). */
@RunWith(RobolectricTestRunner.class)
public class WellevexAdSdkAdmobTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own recorder.
     */
    private final AdEvents events = new AdEvents();

    @After
    public void fill() {
        // An @After method runs even when a test fails, so a test that stops midway does not leave
        // later loads failing for want of fill.
        MobileAds.noFill = false;
    }

    private WellevexAdSdk init(Activity activity, InitParams params) throws Exception {
        WellevexAdSdk sdk = WellevexAdSdk.getInstance();
        sdk.init(activity, params, events);
        // Waits until the init callback has reported, so callers can load right away.
        assertTrue(events.await("init "));
        return sdk;
    }

    @Test
    public void initAppliesTheSettingsGivenBeforeIt() throws Exception {
        Activity activity = AdEvents.start();
        WellevexAdSdk sdk = WellevexAdSdk.getInstance();
        // These settings are made before init and are kept until init applies them, as the asserts
        // after init check.
        sdk.setTestDeviceId("test-device");
        sdk.setPrivacyConsent(activity, true);
        sdk.setIsAgeRestrictedUser(activity, true);
        InitParams params = new InitParams();
        params.setRegion(InitParams.REGION_US);
        params.setMaxAdContentRating(InitParams.MAX_AD_CONTENT_RATING_G);
        init(activity, params);

        // The test device id and the child-directed tag reach AdMob's request configuration from
        // setTestDeviceId and setIsAgeRestrictedUser.
        RequestConfiguration configuration = MobileAds.getRequestConfiguration();
        assertEquals(Collections.singletonList("test-device"), configuration.getTestDeviceIds());
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, configuration.getTagForChildDirectedTreatment());
        // Each mediated network gets the consent and age flags; for Unity, privacy.consent is
        // false while gdpr.consent is true.
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        assertTrue(AppLovinPrivacySettings.isDoNotSell(activity));
        assertEquals(Boolean.TRUE, VunglePrivacySettings.gdpr);
        assertEquals(Boolean.TRUE, VunglePrivacySettings.coppa);
        assertEquals(Boolean.FALSE, MetaData.committed.get("privacy.consent"));
        assertEquals(Boolean.TRUE, MetaData.committed.get("gdpr.consent"));

        events.list.clear();
        // A second initMax after the first init brings no callback; the sleep and the looper idle
        // give any late one time to arrive.
        sdk.initMax(activity, new InitParams(), events);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue("a second init is dropped", events.list.isEmpty());
    }

    @Test
    public void startupConfigFromTheServerDecidesTheNextStart() throws Exception {
        Activity activity = AdEvents.start();
        // The config the server sends at this init is stored and only decides the next launch.
        AdRoutes.startupConfig(AdEvents.GAME_ID, new JSONObject("{\"mediationConf\": {\"Admob\": {\"conditionGroup\": \"c1\","
                + " \"resultGroup\": \"r1\", \"adsChannels\": [\"Google\"]}}}"));
        init(activity, new InitParams());

        // launch, unlike start, keeps the stored values, so the next init runs on the saved
        // config, reports -123001, and getStartUpConfig still returns the stored Admob entry.
        AdEvents.launch();
        AdEvents next = new AdEvents();
        WellevexAdSdk.getInstance().init(activity, new InitParams(), next);
        assertTrue(next.await("init failed -123001"));
        assertTrue(WellevexAdSdk.getInstance().getStartUpConfig("Admob").contains("\"resultGroup\":\"r1\""));
        AdRoutes.startupConfig(AdEvents.GAME_ID, new JSONObject());
    }

    @Test
    public void initLevelPlayReportsItsManagerMissing() throws Exception {
        Activity activity = AdEvents.start();
        // initLevelPlay reports its failure, code -123000, through the same init listener.
        WellevexAdSdk.getInstance().initLevelPlay(activity, new InitParams(), events);
        assertTrue(events.await("init failed -123000"));
    }

    @Test
    public void bannerShowsAtAPositionAndHides() throws Exception {
        Activity activity = AdEvents.start();
        WellevexAdSdk sdk = init(activity, new InitParams());
        sdk.setBannerAdListener(events);
        sdk.setOnPaidEventListener(events);
        // The impression and a paid line with ad type 3 and 1000 micros follow the banner's show.
        sdk.showBannerAd(activity, "banner-1", new WellevexAdSize(320, 50), 1);
        assertTrue(events.await("impression banner-1"));
        assertTrue(events.list.contains("paid 3 1000"));
        AdView banner = find(activity.findViewById(android.R.id.content));
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertTrue(events.await("clicked banner-1"));

        // Hiding keeps the view but makes it GONE, which is why the test polls its visibility.
        sdk.hideBannerAd("banner-1");
        assertTrue(TestApp.await(() -> banner.getVisibility() == View.GONE));
        // The five-argument overload places a banner with a 0 by 0 size and the values 1 and 0.
        sdk.showBannerAd(activity, "banner-2", new WellevexAdSize(0, 0, 1, 0), 10, 20);
        assertTrue(events.await("loaded banner-2"));
        sdk.hideAllBannerAd();
        // After hideAllBannerAd, no visible AdView is left under the content view.
        assertTrue(TestApp.await(() -> find(activity.findViewById(android.R.id.content)) == null));
    }

    private static AdView find(View view) {
        // A depth-first walk that returns the first visible AdView and skips hidden ones, so after
        // a hide a later banner is found; null when none is visible.
        if (view instanceof AdView && view.getVisibility() == View.VISIBLE) return (AdView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void interstitialLoadsShowsClosesAndReloads() throws Exception {
        Activity activity = AdEvents.start();
        WellevexAdSdk sdk = init(activity, new InitParams());
        sdk.setInterstitialAdListener(events);
        sdk.setOnPaidEventListener(events);
        assertEquals(2, sdk.getAdLoadedStatus(activity, "int-1", 1));
        // Both units load side by side, and the order of the loaded list is not fixed, hence the
        // sorted copy.
        sdk.loadInterstitialAd(activity, Arrays.asList("int-1", "int-2"));
        assertTrue(events.await("loaded int-1") && events.await("loaded int-2"));
        assertEquals(1, sdk.getAdLoadedStatus(activity, "int-1", 1));
        assertEquals(Arrays.asList("int-1", "int-2"), sorted(sdk.getLoadedInterstitialAdList(activity)));

        events.list.clear();
        sdk.showInterstitialAd(activity, "int-1");
        assertTrue(events.await("dismissed int-1"));
        assertTrue(events.list.containsAll(Arrays.asList("showed int-1", "impression int-1", "paid 1 1000")));
        // After the dismiss, the unit loads again without another load call.
        assertTrue("reloaded after the close", events.await("loaded int-1"));
    }

    @Test
    public void aNullUnitIdIsNotLoaded() throws Exception {
        Activity activity = AdEvents.start();
        WellevexAdSdk sdk = init(activity, new InitParams());
        // A null unit id reads as not loaded, 2, for the one-argument form and for both ad types.
        assertEquals(2, sdk.getAdLoadedStatus(null));
        assertEquals(2, sdk.getAdLoadedStatus(activity, null, 1));
        assertEquals(2, sdk.getAdLoadedStatus(activity, null, 2));
    }

    @Test
    public void interstitialRetriesAFailedLoad() throws Exception {
        Activity activity = AdEvents.start();
        WellevexAdSdk sdk = init(activity, new InitParams());
        sdk.setInterstitialAdListener(events);
        // With noFill set, the load fails and reports load failed for the unit.
        MobileAds.noFill = true;
        sdk.loadInterstitialAd(activity, Collections.singletonList("int-3"));
        assertTrue(events.await("load failed int-3"));
        MobileAds.noFill = false;
        long failedAt = System.currentTimeMillis();
        assertTrue(events.await("loaded int-3"));
        // The retry comes only after a delay; at least 1.5 s must pass between the failure line
        // and the load.
        assertTrue("retried after about 2 s", System.currentTimeMillis() - failedAt >= 1500);
    }

    @Test
    public void rewardedEarnsTheReward() throws Exception {
        Activity activity = AdEvents.start();
        WellevexAdSdk sdk = init(activity, new InitParams());
        sdk.setRewardedAdLoadListener(events);
        sdk.setRewardedAdShowListener(events);
        sdk.setOnPaidEventListener(events);
        sdk.loadRewardedAd(activity, Collections.singletonList("rv-1"));
        assertTrue(events.await("loaded rv-1"));
        // Only the one loaded rewarded unit is listed.
        assertEquals(Collections.singletonList("rv-1"), sdk.getLoadedRewardedAdList(activity));
        sdk.showRewardedAd(activity, "rv-1");
        assertTrue(events.await("dismissed rv-1"));
        assertTrue(events.list.containsAll(Arrays.asList("reward coins 10", "paid 2 1000")));
    }

    @Test
    public void paidEventsReachTheAnalyticsThatAreSwitchedOn() throws Exception {
        Activity activity = AdEvents.start();
        WellevexAdSdk sdk = init(activity, new InitParams());
        sdk.setInterstitialAdListener(events);
        sdk.setOnPaidEventListener(events);
        sdk.loadInterstitialAd(activity, Collections.singletonList("paid-int"));
        assertTrue(events.await("loaded paid-int"));
        events.list.clear();
        ShadowLog.clear();
        sdk.showInterstitialAd(activity, "paid-int");
        assertTrue(events.await("paid 1 1000"));
        // With both logs left on, the paid event makes the Facebook and Firebase loggers each log
        // a line containing advalue.
        assertTrue(TestApp.await(() -> logged("AppEventsLogger") && logged("FirebaseAnalytics")));

        // With both switched off, the paid event still reaches the game's listener, but neither
        // logger logs it.
        sdk.setEnableFacebookLog(activity, false);
        sdk.setEnableFirebaseLog(activity, false);
        // Waits for the reload after the first close before showing the same unit again.
        assertTrue(events.await("loaded paid-int"));
        events.list.clear();
        ShadowLog.clear();
        sdk.showInterstitialAd(activity, "paid-int");
        assertTrue(events.await("dismissed paid-int"));
        assertTrue(events.list.contains("paid 1 1000"));
        assertFalse(logged("AppEventsLogger") || logged("FirebaseAnalytics"));
    }

    private static boolean logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains("advalue"));
    }

    @Test
    public void preloadingRunsWhenTheServerSwitchIsOn() throws Exception {
        Activity activity = AdEvents.start();
        // The server turns preloading on with an interstitial count of 2, which becomes the buffer
        // size of the first preload.
        AdRoutes.startupConfig(AdEvents.GAME_ID, new JSONObject("{\"preloadingConf\": {\"adsSwitch\": 1, \"adsIntNum\": 2}}"));
        WellevexAdSdk sdk = init(activity, new InitParams());
        sdk.setInterstitialAdListener(events);
        // One interstitial and one rewarded unit give the two preloads the test waits for.
        sdk.startAdPreloading(activity, new String[]{"pre-int"}, new String[]{"pre-rv"});
        assertTrue(TestApp.await(() -> MobileAds.preloads.size() == 2));
        assertEquals(2, MobileAds.preloads.get(0).getBufferSize());
        assertTrue(TestApp.await(() -> sdk.getAdLoadedStatus(activity, "pre-int", 1) == 1));
        sdk.showInterstitialAd(activity, "pre-int");
        assertTrue(events.await("dismissed pre-int"));
        AdRoutes.startupConfig(AdEvents.GAME_ID, new JSONObject());
    }

    @Test
    public void userAdValueFetchesTheServersUnitsOncePerInstall() throws Exception {
        Activity activity = AdEvents.start();
        // The ad value route serves one unit with the value 3 for admob.
        AdRoutes.adValue(AdEvents.GAME_ID, "admob", new JSONArray("[{\"k\": \"value-int\", \"v\": 3}]"));
        int before = infoCalls();
        init(activity, new InitParams());
        // The stored flag marks the ad value fetch as done for this install.
        assertTrue(TestApp.await(() -> SpUtils.getBoolean(activity, "omni_ads_user_advalue_flag")));
        assertEquals(before + 1, infoCalls());

        // launch keeps the stored flag, so the second init makes no further info call.
        AdEvents.launch();
        AdEvents next = new AdEvents();
        WellevexAdSdk.getInstance().init(activity, new InitParams(), next);
        assertTrue(next.await("init "));
        assertEquals(before + 1, infoCalls());
    }

    private static int infoCalls() {
        // Counts the backend calls whose path ends with /access/ads/info.
        return (int) BackendServer.calls().stream().filter(c -> c.path.endsWith("/access/ads/info")).count();
    }

    /**
     * Sorts a copy, so the list handed back by the facade is left as it is.
     */
    private static java.util.List<String> sorted(java.util.List<String> list) {
        java.util.List<String> copy = new java.util.ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }
}
