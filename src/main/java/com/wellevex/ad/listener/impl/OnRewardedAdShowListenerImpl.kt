/*
 * Decorates a caller's rewarded-ad show listener, recording BI events for the reward, show
 * success, show failure, dismissal and click callbacks before forwarding every callback, with
 * unchanged arguments, to the wrapped listener on the game main thread. Each logged callback takes
 * the session ID that AdSessionIDManager returns for the ad's real placement ID and passes it into
 * the BI event map. Video start, video completion and impression are forwarded only, with no BI
 * event. A null wrapped listener skips the forward but not the logging.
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

class OnRewardedAdShowListenerImpl(
    private val listener: OnRewardedAdShowListener?
) : OnRewardedAdShowListener {

    private val adTypeInBI = BIDataUtils.getAdType(2)

    override fun onUserEarnedReward(adData: AdData?, rewardItem: WellevexRewardItem?) {
        // bi log
        val realPlacementId = adData?.realPlacementId ?: ""
        val adSessionId = AdSessionIDManager.getAdSessionID(realPlacementId)
        BILogTrack.log(
            biEventName = "sdk_adwillreward",
            biEventMap = BIDataUtils.getAdWillReward(adTypeInBI, adData, adSessionId)
        )

        // The BI event is written on the calling thread before the forward is queued, so it is
        // recorded even if the main-thread task runs later.
        ThreadHelper.postGameMainThread{
            listener?.onUserEarnedReward(adData, rewardItem)
        }
    }

    /**
     * Forwarded without a BI event; the same holds for video completion and impression.
     */
    override fun onRewardedVideoStarted(adData: AdData) {
        ThreadHelper.postGameMainThread{
            listener?.onRewardedVideoStarted(adData)
        }
    }

    override fun onRewardedVideoCompleted(adData: AdData) {
        ThreadHelper.postGameMainThread{
            listener?.onRewardedVideoCompleted(adData)
        }
    }

    /**
     * Show success and show failure both log "sdk_adplay"; only the event map built by BIDataUtils
     * tells them apart.
     */
    override fun onAdFailedToShowFullScreenContent(adData: AdData, adError: WellevexAdError) {
        // bi log
        val realPlacementId = adData.realPlacementId
        val adSessionId = AdSessionIDManager.getAdSessionID(realPlacementId)
        BILogTrack.log(
            biEventName = "sdk_adplay",
            biEventMap = BIDataUtils.getAdShowFailedData(adTypeInBI, adData, adError, adSessionId)
        )

        ThreadHelper.postGameMainThread{
            listener?.onAdFailedToShowFullScreenContent(adData, adError)
        }
    }

    override fun onAdShowedFullScreenContent(adData: AdData) {
        // bi log
        val realPlacementId = adData.realPlacementId
        val adSessionId = AdSessionIDManager.getAdSessionID(realPlacementId)
        BILogTrack.log(
            biEventName = "sdk_adplay",
            biEventMap = BIDataUtils.getAdShowSuccessData(adTypeInBI, adData, adSessionId)
        )

        ThreadHelper.postGameMainThread{
            listener?.onAdShowedFullScreenContent(adData)
        }
    }

    override fun onAdDismissedFullScreenContent(adData: AdData) {
        // bi log
        val realPlacementId = adData.realPlacementId
        val adSessionId = AdSessionIDManager.getAdSessionID(realPlacementId)
        BILogTrack.log(
            biEventName = "sdk_adclosed",
            biEventMap = BIDataUtils.getAdClosedData(adTypeInBI, adData, adSessionId)
        )

        ThreadHelper.postGameMainThread{
            listener?.onAdDismissedFullScreenContent(adData)
        }
    }

    override fun onAdImpression(adData: AdData) {
        ThreadHelper.postGameMainThread{
            listener?.onAdImpression(adData)
        }
    }

    override fun onAdClick(adData: AdData) {
        // bi log
        val realPlacementId = adData.realPlacementId
        val adSessionId = AdSessionIDManager.getAdSessionID(realPlacementId)
        BILogTrack.log(
            biEventName = "sdk_adclick",
            biEventMap = BIDataUtils.getAdClickData(adTypeInBI, adData, adSessionId)
        )

        ThreadHelper.postGameMainThread{
            listener?.onAdClick(adData)
        }
    }
}
