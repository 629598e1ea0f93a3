/*
 * Records BI events for rewarded ads with mediation set to obrezo: show as sdk_adplay, reward as
 * sdk_adwillreward, close as sdk_adclosed and click as sdk_adclick. Show, reward and close are
 * then posted to the wrapped listener through ThreadHelper.postGameMainThread, while clicks are
 * only logged. A successful show generates and saves the session ID for the ad's realPlacementId,
 * and reward, close and click read it back. They share that ID only when they follow the show.
 * Video start, video completion, show failure and impression do nothing.
 */
package com.wellevex.ad.listener.impl

import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.WellevexAdError
import com.wellevex.ad.bean.WellevexRewardItem
import com.wellevex.ad.listener.OnRewardedAdShowListener
import com.wellevex.ad.log.BIDataUtils
import com.wellevex.ad.log.bi.BILogTrack
import com.wellevex.ad.utils.AdSessionIDManager
import com.wellevex.common.utils.ThreadHelper

/**
 * 用于回调数据统计
 */
internal class OnDefaultRewardedAdShowListenerImpl(private val listener: OnRewardedAdShowListener?) :
    OnRewardedAdShowListener {
    /**
     * Built from code 2, the value OnAdPaidEventListener uses for rewarded ads.
     */
    private val adTypeInBI: String = BIDataUtils.getAdType(2)
    override fun onRewardedVideoStarted(adData: AdData) {
    }

    override fun onRewardedVideoCompleted(adData: AdData) {
    }

    override fun onUserEarnedReward(adData: AdData?, rewardItem: WellevexRewardItem?) {
        // adData may be null here. In that case the session lookup uses an empty placement id, and
        // the null adData is still passed to BIDataUtils and to the listener.
        val adWillReward = BIDataUtils.getAdWillReward(
            adTypeInBI, adData, AdSessionIDManager.getAdSessionID(adData?.realPlacementId ?: "")
        )
        adWillReward["mediation"] = "obrezo"
        BILogTrack.log("sdk_adwillreward", adWillReward)

        ThreadHelper.postGameMainThread {
            listener?.onUserEarnedReward(adData, rewardItem)
        }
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

    override fun onAdClick(adData: AdData) {
        val adClickData = BIDataUtils.getAdClickData(
            adTypeInBI, adData, AdSessionIDManager.getAdSessionID(adData.realPlacementId)
        )
        adClickData["mediation"] = "obrezo"
        BILogTrack.log("sdk_adclick", adClickData)
    }
}
