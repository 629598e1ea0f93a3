/* Plain stand-in for the Google Mobile Ads SDK (AdMob): serves a blank test ad; called members only. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Ignores the context, request and activity it is given, and getRewardItem and show always give
 * the fixed test reward (type "coins", amount 10), unlike the SDK, where the reward comes from the
 * ad unit's settings.
 */
public class RewardedAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;

    RewardedAd(String adUnitId, ResponseInfo info) { this.adUnitId = adUnitId; responseInfo = info; }

    @SuppressWarnings("unchecked")
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback cb) {
        MobileAds.load(adUnitId, (AdLoadCallback<Object>) (AdLoadCallback<?>) cb, info -> new RewardedAd(adUnitId, info));
    }

    public static boolean isAdAvailable(Context context, String adUnitId) { return MobileAds.isPreloaded(adUnitId); }
    public static RewardedAd pollAd(Context context, String adUnitId) { return isAdAvailable(context, adUnitId) ? new RewardedAd(adUnitId, new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter")) : null; }

    public String getAdUnitId() { return adUnitId; }
    public ResponseInfo getResponseInfo() { return responseInfo; }
    public FullScreenContentCallback getFullScreenContentCallback() { return callback; }
    public void setFullScreenContentCallback(FullScreenContentCallback cb) { callback = cb; }
    public OnPaidEventListener getOnPaidEventListener() { return paidListener; }
    public void setOnPaidEventListener(OnPaidEventListener l) { paidListener = l; }
    public RewardItem getRewardItem() { return RewardItem.TEST; }
    public void show(Activity activity, OnUserEarnedRewardListener l) { MobileAds.showFullScreen(callback, paidListener, () -> l.onUserEarnedReward(RewardItem.TEST)); }
}
