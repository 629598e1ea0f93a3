/*
 * Serves an AdMob interstitial as a mediation custom event. load fetches a real interstitial using
 * the unit id taken from the server parameters and reports the outcome to the mediation load
 * callback. showAd later displays that ad and relays its full-screen events. The steps must run in
 * that order, because showAd relies on interstitialAd and interstitialAdCallback, and only a
 * successful load sets them.
 */
package com.wellevex.ad.custom

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.wellevex.ad.platform.admob.manager.AdRequestCreator
import com.wellevex.ad.utils.ThreadHelper

class AdInterstitialCustomEventLoader constructor(
    private val adConfiguration: MediationInterstitialAdConfiguration,
    private val
    callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
) : MediationInterstitialAd {

    /**
     * Null until onSuccess returns it. All forwarding goes through ?., so any event before a
     * successful load is dropped.
     */
    var interstitialAdCallback: MediationInterstitialAdCallback? = null
    var interstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd? = null


    fun load() {
        // A null or empty "parameter" value fails the load with code 101 before any request is
        // made.
        val adUnitId = adConfiguration.serverParameters.getString("parameter")
        if (adUnitId.isNullOrEmpty()) {
            callback.onFailure(
                AdCustomEventError.createCustomEventNoAdIdError()
            )
            return
        }
        // The load is handed to ThreadHelper.postUIThread instead of being started directly on the
        // calling thread.
        ThreadHelper.postUIThread {
            com.google.android.gms.ads.interstitial.InterstitialAd.load(
                adConfiguration.context,
                adUnitId,
                AdRequestCreator.create().build(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        // The AdMob code and message are kept, but the domain is replaced with the
                        // custom-event domain.
                        callback.onFailure(
                            AdError(
                                loadAdError.code,
                                loadAdError.message,
                                AdCustomEventError.CUSTOM_EVENT_ERROR_DOMAIN
                            )
                        )
                    }

                    override fun onAdLoaded(interstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd) {
                        super.onAdLoaded(interstitialAd)
                        // The ad is stored before onSuccess, so a show triggered from the success
                        // path already finds it.
                        this@AdInterstitialCustomEventLoader.interstitialAd = interstitialAd
                        interstitialAdCallback = callback.onSuccess(this@AdInterstitialCustomEventLoader)
                    }
                })
        }
    }

    /**
     * Checks run in order: a context that is not an Activity fails with code 103, then a missing
     * ad fails with 102. In either case nothing is shown.
     */
    override fun showAd(context: Context) {
        val activity = context as? Activity
        if (activity == null) {
            interstitialAdCallback?.onAdFailedToShow(
                AdCustomEventError.createCustomEventNoActivityContextError()
            )
            return
        }

        if (interstitialAd == null) {
            interstitialAdCallback?.onAdFailedToShow(
                AdCustomEventError.createCustomEventAdNotAvailableError()
            )
            return
        }

        // Installed before show so events from this show reach mediation: click, dismissal as
        // onAdClosed, failure with the domain rewritten, impression, and shown as onAdOpened.
        interstitialAd?.fullScreenContentCallback =
            object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    interstitialAdCallback?.reportAdClicked()
                }

                override fun onAdDismissedFullScreenContent() {
                    interstitialAdCallback?.onAdClosed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    interstitialAdCallback?.onAdFailedToShow(
                        AdError(
                            adError.code,
                            adError.message,
                            AdCustomEventError.CUSTOM_EVENT_ERROR_DOMAIN
                        )
                    )
                }

                override fun onAdImpression() {
                    interstitialAdCallback?.reportAdImpression()
                }

                override fun onAdShowedFullScreenContent() {
                    interstitialAdCallback?.onAdOpened()
                }

            }
        interstitialAd!!.show(activity)
    }
}
