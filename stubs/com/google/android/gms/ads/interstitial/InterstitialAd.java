/* Plain stand-in for the Google Mobile Ads SDK (AdMob): serves a blank test ad; called members only. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class InterstitialAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;

    InterstitialAd(String adUnitId, ResponseInfo info) { this.adUnitId = adUnitId; responseInfo = info; }

    @SuppressWarnings("unchecked")
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback cb) {
        MobileAds.load(adUnitId, (AdLoadCallback<Object>) (AdLoadCallback<?>) cb, info -> new InterstitialAd(adUnitId, info));
    }

    public static boolean isAdAvailable(Context context, String adUnitId) { return MobileAds.isPreloaded(adUnitId); }
    /**
     * Every poll returns a new ad while the unit is preloaded, so the buffer never empties, unlike
     * the SDK, where a poll takes the ad out of the buffer.
     */
    public static InterstitialAd pollAd(Context context, String adUnitId) { return isAdAvailable(context, adUnitId) ? new InterstitialAd(adUnitId, new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter")) : null; }

    public String getAdUnitId() { return adUnitId; }
    public ResponseInfo getResponseInfo() { return responseInfo; }
    public FullScreenContentCallback getFullScreenContentCallback() { return callback; }
    public void setFullScreenContentCallback(FullScreenContentCallback cb) { callback = cb; }
    public OnPaidEventListener getOnPaidEventListener() { return paidListener; }
    public void setOnPaidEventListener(OnPaidEventListener l) { paidListener = l; }
    /**
     * The activity is ignored and nothing is drawn; only the callbacks run, posted to the main
     * thread.
     */
    public void show(Activity activity) { MobileAds.showFullScreen(callback, paidListener, null); }
}
