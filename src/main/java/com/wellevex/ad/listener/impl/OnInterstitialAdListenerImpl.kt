/*
 * Wraps an interstitial listener so load, show, close and click events are logged to BI before
 * being posted to it through ThreadHelper.postGameMainThread; impressions are only forwarded. Load
 * results go under sdk_adload, show success and show failure both go under sdk_adplay, closes
 * under sdk_adclosed and clicks under sdk_adclick. Show, close and click events carry the session
 * ID stored for the ad's realPlacementId. This class only reads that ID, never generates one, and
 * adds no mediation field.
 */
package com.wellevex.ad.listener.impl

import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.WellevexAdError
import com.wellevex.ad.listener.OnInterstitialAdListener
import com.wellevex.ad.log.BIDataUtils
import com.wellevex.ad.log.bi.BILogTrack
import com.wellevex.ad.utils.AdSessionIDManager
import com.wellevex.common.utils.ThreadHelper

internal class OnInterstitialAdListenerImpl(private val listener: OnInterstitialAdListener?) :
    OnInterstitialAdListener {

    /**
     * Built from code 1, the value OnAdPaidEventListener uses for interstitial ads.
     */
    private val adTypeInBI: String = BIDataUtils.getAdType(1)
    override fun onAdLoaded(adData: AdData) {
        BILogTrack.log(
            "sdk_adload",
            BIDataUtils.getAdLoadSuccessData(adTypeInBI, adData)
        )
        ThreadHelper.postGameMainThread {
            listener?.onAdLoaded(adData )
        }
    }

    override fun onAdFailedToLoad(adData: AdData, loadAdError: WellevexAdError?) {
        BILogTrack.log(
            "sdk_adload",
            BIDataUtils.getAdLoadFailedData(adTypeInBI, adData, loadAdError)
        )
        ThreadHelper.postGameMainThread {
            listener?.onAdFailedToLoad(adData, loadAdError )
        }
    }

    /**
     * Uses the same sdk_adplay event name as a successful show; the payload comes from
     * getAdShowFailedData and includes the error.
     */
    override fun onAdFailedToShowFullScreenContent(adData: AdData, adError: WellevexAdError) {
        BILogTrack.log(
            "sdk_adplay",
            BIDataUtils.getAdShowFailedData(adTypeInBI,adData, adError,
                AdSessionIDManager.getAdSessionID(adData.realPlacementId))
        )
        ThreadHelper.postGameMainThread {
            listener?.onAdFailedToShowFullScreenContent(adData, adError)
        }
    }

    /**
     * Unlike OnDefaultInterstitialAdShowListenerImpl, a show here reads the existing session ID
     * rather than generating a new one.
     */
    override fun onAdShowedFullScreenContent(adData: AdData) {
        BILogTrack.log(
            "sdk_adplay",
            BIDataUtils.getAdShowSuccessData(adTypeInBI, adData, AdSessionIDManager.getAdSessionID(adData.realPlacementId))
        )
        ThreadHelper.postGameMainThread {
            listener?.onAdShowedFullScreenContent(adData )
        }
    }

    override fun onAdDismissedFullScreenContent(adData: AdData) {
        BILogTrack.log(
            "sdk_adclosed",
            BIDataUtils.getAdClosedData(adTypeInBI, adData,AdSessionIDManager.getAdSessionID(adData.realPlacementId))
        )
        ThreadHelper.postGameMainThread {
            listener?.onAdDismissedFullScreenContent(adData )
        }
    }

    override fun onAdImpression(adData: AdData) {
        ThreadHelper.postGameMainThread {
            listener?.onAdImpression(adData )
        }
    }

    override fun onAdClick(adData: AdData) {
        BILogTrack.log(
            "sdk_adclick",
            BIDataUtils.getAdClickData(adTypeInBI, adData,AdSessionIDManager.getAdSessionID(adData.realPlacementId))
        )
        ThreadHelper.postGameMainThread {
            listener?.onAdClick(adData )
        }
    }

}
