/* Plain stand-in for the AppLovin MAX SDK: serves a blank test ad; called members only. */
package com.applovin.mediation.ads;

import android.content.Context;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

/** A full-screen ad: ready after a load; a show reports displayed, paid, (click), reward, hidden. */
public class MaxInterstitialAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Context context) { this(adUnitId, MaxAdFormat.INTERSTITIAL); }
    MaxInterstitialAd(String adUnitId, MaxAdFormat format) { this.adUnitId = adUnitId; this.format = format; }

    public String getAdUnitId() { return adUnitId; }
    public boolean isReady() { return ready; }
    public void setListener(MaxAdListener l) { listener = l; }
    public void setRevenueListener(MaxAdRevenueListener l) { revenueListener = l; }
    public void destroy() { listener = null; }

    public void loadAd() {
        TestAd.post(() -> {
            if (TestAd.fails()) { if (listener != null) listener.onAdLoadFailed(adUnitId, TestAd.noFill()); return; }
            ready = true;
            if (listener != null) listener.onAdLoaded(new TestAd(adUnitId, format));
        });
    }

    /**
     * Nothing appears on screen in this stub: every callback, hidden included, fires at once on
     * the main thread, whereas the SDK reports onAdHidden only when the user closes the ad.
     */
    public void showAd() {
        boolean shown = ready;
        ready = false;
        TestAd.post(() -> {
            TestAd ad = new TestAd(adUnitId, format);
            if (listener == null) return;
            if (!shown) { listener.onAdDisplayFailed(ad, TestAd.noFill()); return; }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            if (AppLovinSdk.clickOnShow) listener.onAdClicked(ad);
            if (listener instanceof MaxRewardedAdListener) ((MaxRewardedAdListener) listener).onUserRewarded(ad, TestReward.REWARD);
            if (listener != null) listener.onAdHidden(ad);
        });
    }

    public void showAd(Context context) { showAd(); }
}
