/*
 * Adapts the Google Mobile Ads interstitial load callback to the app's own listener by wrapping
 * each outcome in an AdData built from the ad unit id, the mediation adapter class name and the
 * response info. A null listener makes both callbacks do nothing beyond the base class call.
 */
package com.wellevex.ad.sdk.impl.interstitial

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.wellevex.ad.bean.AdData
import com.wellevex.ad.listener.OnInterstitialAdListener

class InterstitialAdLoadListener(
    private val adUnitId: String,
    private val listener: OnInterstitialAdListener?
) : InterstitialAdLoadCallback() {

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        // No ad exists on failure, so the unit id comes from the constructor, and response info
        // may be null, so the adapter name falls back to an empty string.
        listener?.onAdFailedToLoad(
            AdData(
                adUnitId,
                loadAdError.responseInfo?.mediationAdapterClassName ?: "",
                loadAdError.responseInfo
            ), loadAdError
        )
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        super.onAdLoaded(interstitialAd)
        listener?.onAdLoaded(
            AdData(
                interstitialAd.adUnitId,
                interstitialAd.responseInfo.mediationAdapterClassName,
                interstitialAd.responseInfo
            )
        )
    }
}
