/*
 * Records BI events for interstitial shows, closes and clicks, each tagged with mediation set to
 * obrezo. Only show and close are forwarded to the wrapped listener, through
 * ThreadHelper.postGameMainThread. A successful show generates and saves a new session ID for the
 * ad's realPlacementId, and close and click then read that saved ID. A show must therefore come
 * before them for all three events to share one session. Load, show failure and impression do
 * nothing.
 */
package com.wellevex.ad.listener.impl

import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.WellevexAdError
import com.wellevex.ad.listener.OnInterstitialAdListener
import com.wellevex.ad.log.BIDataUtils
import com.wellevex.ad.log.bi.BILogTrack
import com.wellevex.ad.utils.AdSessionIDManager
import com.wellevex.common.utils.ThreadHelper

/**
 * 用于回调数据统计
 */
internal class OnDefaultInterstitialAdShowListenerImpl(private val listener: OnInterstitialAdListener?) :
    OnInterstitialAdListener {
    /**
     * Built from code 1, the value OnAdPaidEventListener uses for interstitial ads.
     */
    private val adTypeInBI: String = BIDataUtils.getAdType(1)
    override fun onAdLoaded(adData: AdData) {
    }

    override fun onAdFailedToLoad(adData: AdData, loadAdError: WellevexAdError?) {
    }

    override fun onAdShowedFullScreenContent(adData: AdData) {
        val adShowSuccessData = BIDataUtils.getAdShowSuccessData(
            adTypeInBI, adData, AdSessionIDManager.generateAndSaveAdSessionID(adData.realPlacementId)
        )
        adShowSuccessData["mediation"] = "obrezo"
        BILogTrack.log("sdk_adplay", adShowSuccessData)
        ThreadHelper.postGameMainThread {
            listener?.onAdShowedFullScreenContent(adData)
        }
    }

    override fun onAdFailedToShowFullScreenContent(adData: AdData, adError: WellevexAdError) {
    }

    override fun onAdDismissedFullScreenContent(adData: AdData) {
        val adClosedData = BIDataUtils.getAdClosedData(
            adTypeInBI, adData, AdSessionIDManager.getAdSessionID(adData.realPlacementId)
        )
        adClosedData["mediation"] = "obrezo"
        BILogTrack.log("sdk_adclosed", adClosedData)
        ThreadHelper.postGameMainThread {
            listener?.onAdDismissedFullScreenContent(adData)
        }
    }

    override fun onAdImpression(adData: AdData) {
    }

    /**
     * Logs only; the wrapped listener is not called for clicks.
     */
    override fun onAdClick(adData: AdData) {
        val adClickData = BIDataUtils.getAdClickData(
            adTypeInBI, adData, AdSessionIDManager.getAdSessionID(adData.realPlacementId)
        )
        adClickData["mediation"] = "obrezo"
        BILogTrack.log("sdk_adclick", adClickData)
    }
}
