/* Plain stand-in for the Google Mobile Ads SDK (AdMob): serves a blank test ad; called members only. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.preload.PreloadCallback;
import com.google.android.gms.ads.preload.PreloadConfiguration;
import java.util.ArrayList;
import java.util.List;

public class MobileAds {
    /** A test sets this to make every load fail with no fill (code 3). */
    public static boolean noFill;
    public static boolean initialized, adapterInitDisabled, inspectorOpened;
    public static final List<PreloadConfiguration> preloads = new ArrayList<>();
    private static RequestConfiguration configuration = new RequestConfiguration.Builder().build();

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        initialized = true;
        post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    /**
     * The version is fixed at 23.0.0 in this stub, whereas the SDK reports its own version.
     */
    public static VersionInfo getVersion() { return new VersionInfo(23, 0, 0); }
    public static void disableMediationAdapterInitialization(Context context) { adapterInitDisabled = true; }
    public static RequestConfiguration getRequestConfiguration() { return configuration; }
    public static void setRequestConfiguration(RequestConfiguration c) { configuration = c; }

    /**
     * Nothing is shown in this stub: the listener hears on the main thread that the inspector
     * closed with no error, whereas the SDK opens the inspector screen first.
     */
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        inspectorOpened = true;
        post(() -> listener.onAdInspectorClosed(null));
    }

    public static void startPreload(Context context, List<PreloadConfiguration> list, PreloadCallback callback) {
        preloads.clear();
        preloads.addAll(list);
        post(() -> { for (PreloadConfiguration c : list) if (noFill) callback.onAdsExhausted(c); else callback.onAdsAvailable(c); });
    }

    public static boolean isPreloaded(String adUnitId) {
        for (PreloadConfiguration c : preloads) if (c.getAdUnitId().equals(adUnitId)) return !noFill;
        return false;
    }

    /** A test sets this to have the next shown full-screen ad clicked. */
    public static boolean clickOnShow;

    /** Shows a blank full-screen ad: opened, impression, paid, (click), reward, closed. */
    public static void showFullScreen(FullScreenContentCallback cb, OnPaidEventListener paid, Runnable reward) {
        post(() -> {
            if (cb != null) { cb.onAdShowedFullScreenContent(); cb.onAdImpression(); }
            if (paid != null) paid.onPaidEvent(AdValue.test());
            if (clickOnShow && cb != null) cb.onAdClicked();
            if (reward != null) reward.run();
            if (cb != null) cb.onAdDismissedFullScreenContent();
        });
    }

    public static void load(String adUnitId, AdLoadCallback<Object> cb, java.util.function.Function<ResponseInfo, Object> make) {
        post(() -> { if (noFill) cb.onAdFailedToLoad(noFillError()); else cb.onAdLoaded(make.apply(new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter"))); });
    }

    static LoadAdError noFillError() { return new LoadAdError(3, "No fill.", "com.google.android.gms.ads", new ResponseInfo(null)); }
}
