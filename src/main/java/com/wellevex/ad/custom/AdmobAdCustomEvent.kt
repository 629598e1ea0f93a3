/*
 * Exposes the app's custom ad loaders to AdMob mediation: AdMob calls initialize, then one of the
 * two load methods per ad request, and each load hands its configuration and result callback to a
 * new loader and returns. The adapter keeps no state of its own, and both version reports give the
 * Mobile Ads SDK's version.
 */
package com.wellevex.ad.custom

import android.content.Context
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration

/**
 * The AdMob mediation adapter (custom event) that AdMob creates by this class name: each load
 * builds the matching custom event loader, which loads the AdMob unit given in the "parameter"
 * server key.
 */
class AdmobAdCustomEvent : Adapter() {

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: List<MediationConfiguration>
    ) {
        // Nothing is set up here, so initialization is reported as succeeded at once, whatever
        // configurations arrive.
        initializationCompleteCallback.onInitializationSucceeded()
    }

    override fun getVersionInfo(): VersionInfo = MobileAds.getVersion()

    override fun getSDKVersionInfo(): VersionInfo = MobileAds.getVersion()

    override fun loadInterstitialAd(
        config: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        // A fresh loader per request, so two requests in flight never share one.
        AdInterstitialCustomEventLoader(config, callback).load()
    }

    override fun loadRewardedAd(
        config: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        // Rewarded requests take the same path with their own loader type.
        AdRewardCustomEventLoader(config, callback).load()
    }
}
