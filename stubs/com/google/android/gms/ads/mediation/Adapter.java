/* Plain stand-in for the Google Mobile Ads SDK (AdMob) mediation API: called members only. */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

/** A mediation adapter, which the SDK creates by class name from the mediation settings. */
public abstract class Adapter {
    public void loadInterstitialAd(MediationInterstitialAdConfiguration config, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        callback.onFailure(new AdError(7, "Interstitial not supported", "com.google.android.gms.ads"));
    }

    public void loadRewardedAd(MediationRewardedAdConfiguration config, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        callback.onFailure(new AdError(7, "Rewarded not supported", "com.google.android.gms.ads"));
    }
}
