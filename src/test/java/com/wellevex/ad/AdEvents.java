/*
 * Gives the ad tests a fresh app and one recorder for every listener callback. start clears the
 * stored values and calls launch. launch sets up the game config and the backend, resets static
 * state of WellevexAdSdk, AdPreloadingManager and DefaultAdManager through reflection, and then
 * builds a started UnityPlayerActivity. An AdEvents instance, passed as any of the listeners,
 * turns each callback into a short line such as "loaded int-1", and await polls for that line.
 */
package com.wellevex.ad;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.unity3d.player.UnityPlayerActivity;
import com.wellevex.ad.bean.AdData;
import com.wellevex.ad.bean.AdValueData;
import com.wellevex.ad.bean.InitResult;
import com.wellevex.ad.bean.WellevexAdError;
import com.wellevex.ad.bean.WellevexRewardItem;
import com.wellevex.ad.custom.DefaultAdManager;
import com.wellevex.ad.listener.OnAdListener;
import com.wellevex.ad.listener.OnAdPaidEventListener;
import com.wellevex.ad.listener.OnInterstitialAdListener;
import com.wellevex.ad.listener.OnRewardedAdLoadListener;
import com.wellevex.ad.listener.OnRewardedAdShowListener;
import com.wellevex.ad.listener.OnSdkInitCompleteListener;
import com.wellevex.ad.listener.OnShowConsentResultListener;
import com.wellevex.ad.platform.admob.manager.preloading.AdPreloadingManager;
import com.wellevex.common.TestApp;
import com.wellevex.common.utils.SpUtils;
import com.wellevex.nosdk.config.GameConfig;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.AdRoutes;

/** Test helper: a fresh facade on a started app, and the events the game's listeners receive, as text. */
public class AdEvents implements OnSdkInitCompleteListener, OnAdListener, OnInterstitialAdListener,
        OnRewardedAdLoadListener, OnRewardedAdShowListener, OnAdPaidEventListener, OnShowConsentResultListener {
    /** The manifest's game, with a key of the 16 bytes that the AES-128 of the startup config needs. */
    static final int GAME_ID = 1001;
    /**
     * The same key goes to GameConfig and to AdRoutes.game, so the registered game and the app's
     * config share it.
     */
    static final String GAME_KEY = "uno-test-key-001";
    /**
     * A copy-on-write list lets callbacks add lines while await and the tests read or clear it.
     */
    public final List<String> list = new CopyOnWriteArrayList<>();

    /** A fresh install: the app's stored values of an earlier test are dropped, then {@link #launch()}. */
    static Activity start() throws Exception {
        reset(SpUtils.class, "mmkv", null);
        return launch();
    }

    /** Starts the app and the backend, registers the game with the ad service, and drops the facade of an earlier start. */
    static Activity launch() throws Exception {
        GameConfig.INSTANCE.init(TestApp.start());
        GameConfig.INSTANCE.setGameKey(GAME_KEY);
        AdRoutes.game(GAME_ID, GAME_KEY);
        // With sInstance null, the next WellevexAdSdk.getInstance builds a new facade instead of
        // returning the one an earlier test set up.
        reset(WellevexAdSdk.class, "sInstance", null);
        reset(AdPreloadingManager.class, "adPreloadingConfig", null);
        MobileAds.preloads.clear();
        // DefaultAdManager keeps its house ad state in statics that would carry over between tests
        // in one process, so -1, null and true are put back before each start.
        reset(DefaultAdManager.class, "showTimes", -1);
        reset(DefaultAdManager.class, "localDefaultAdMap", null);
        reset(DefaultAdManager.class, "needLoadLastUpdateAdConfig", true);
        // adList is cleared in place rather than replaced, so the list object DefaultAdManager
        // holds stays the same and only an earlier test's items go.
        Field houseAds = DefaultAdManager.class.getDeclaredField("adList");
        houseAds.setAccessible(true);
        ((List<?>) houseAds.get(null)).clear();
        // Built last, so the activity starts after all the static state above has been reset.
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** The process-wide state a new start of the app would not have. */
    static void reset(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that class itself, and set with a null
        // target works only for static fields.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    boolean await(String event) throws InterruptedException {
        // contains compares whole lines, so the event text must match what the callback wrote,
        // unit id or result group included.
        return TestApp.await(() -> list.contains(event));
    }

    private void add(String event, AdData data) {
        // A null AdData gives the word null in place of the unit id.
        list.add(event + " " + (data == null ? null : data.getAdUnitId()));
    }

    @Override public void onCompleted(InitResult result) { list.add("init " + result.getResultGroup()); }
    @Override public void onFailed(InitResult result, int code, String msg) { list.add("init failed " + code); }
    /**
     * Overloads onCompleted from the consent listener, told apart from the init one by its
     * parameter list.
     */
    @Override public void onCompleted(Boolean consent, int code, String msg) { list.add("consent " + consent + " " + code); }
    @Override public void onAdLoaded(AdData data) { add("loaded", data); }
    @Override public void onAdFailedToLoad(AdData data, WellevexAdError error) { add("load failed", data); }
    /**
     * Both show-failure callbacks write the same text, so a test can wait for it whichever
     * listener reports.
     */
    @Override public void onAdShowFailed(AdData data, WellevexAdError error) { add("show failed", data); }
    @Override public void onAdClicked(AdData data) { add("clicked", data); }
    @Override public void onAdImpression(AdData data) { add("impression", data); }
    @Override public void onAdOpened(AdData data) { add("opened", data); }
    @Override public void onAdClosed(AdData data) { add("closed", data); }
    @Override public void onAdExpanded(AdData data) { add("expanded", data); }
    @Override public void onAdCollapsed(AdData data) { add("collapsed", data); }
    @Override public void onAdShowedFullScreenContent(AdData data) { add("showed", data); }
    @Override public void onAdFailedToShowFullScreenContent(AdData data, WellevexAdError error) { add("show failed", data); }
    @Override public void onAdDismissedFullScreenContent(AdData data) { add("dismissed", data); }
    /**
     * onAdClick and onAdClicked both record "clicked", as do the banner and interstitial paths.
     */
    @Override public void onAdClick(AdData data) { add("clicked", data); }
    /**
     * Rewarded loads share the "loaded" text with other ad types, so the unit id is what tells
     * them apart.
     */
    @Override public void onRewardedAdLoaded(AdData data) { add("loaded", data); }
    @Override public void onRewardedAdFailedToLoaded(AdData data, WellevexAdError error) { add("load failed", data); }
    @Override public void onRewardedVideoStarted(AdData data) { add("video started", data); }
    @Override public void onRewardedVideoCompleted(AdData data) { add("video completed", data); }
    /**
     * The reward line has type and amount but no unit id, for example "reward coins 10".
     */
    @Override public void onUserEarnedReward(AdData data, WellevexRewardItem item) { list.add("reward " + item.getType() + " " + item.getAmount()); }
    /**
     * The paid line carries the ad type and the value in micros, for example "paid 1 1000" for an
     * interstitial in these tests.
     */
    @Override public void onPaidEvent(int adType, AdData data, AdValueData value) { list.add("paid " + adType + " " + value.getValueMicros()); }
}
