/* Plain stand-in for the Google Mobile Ads SDK (AdMob): serves a blank test ad; called members only. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/** A banner: a blank grey view once loaded; a click on it reports a click. */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;
    private OnPaidEventListener paidListener;
    private ResponseInfo responseInfo;
    public boolean paused;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> { if (listener != null) { listener.onAdClicked(); listener.onAdOpened(); } });
    }

    public void setAdUnitId(String id) { adUnitId = id; }
    public String getAdUnitId() { return adUnitId; }
    public void setAdSize(AdSize size) { adSize = size; }
    public AdSize getAdSize() { return adSize; }
    public void setAdListener(AdListener l) { listener = l; }
    public AdListener getAdListener() { return listener; }
    public void setOnPaidEventListener(OnPaidEventListener l) { paidListener = l; }
    public ResponseInfo getResponseInfo() { return responseInfo; }
    public void pause() { paused = true; }
    public void resume() { paused = false; }
    public void destroy() { listener = null; paidListener = null; }

    /**
     * The request is ignored, and unlike the SDK, which throws IllegalStateException when the ad
     * size or ad unit id is unset, neither is checked.
     */
    public void loadAd(AdRequest request) {
        MobileAds.post(() -> {
            if (listener == null) return;
            if (MobileAds.noFill) { listener.onAdFailedToLoad(MobileAds.noFillError()); return; }
            responseInfo = new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter");
            setBackgroundColor(Color.LTGRAY);
            listener.onAdLoaded();
            listener.onAdImpression();
            if (paidListener != null) paidListener.onPaidEvent(AdValue.test());
        });
    }
}
