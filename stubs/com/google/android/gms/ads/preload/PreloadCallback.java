/* Plain stand-in for the Google Mobile Ads SDK (AdMob): serves a blank test ad; called members only. */
package com.google.android.gms.ads.preload;

public abstract class PreloadCallback {
    public abstract void onAdsAvailable(PreloadConfiguration configuration);
    public abstract void onAdsExhausted(PreloadConfiguration configuration);
}
