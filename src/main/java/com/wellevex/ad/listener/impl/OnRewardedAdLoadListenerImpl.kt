/*
 * Decorates a caller's rewarded-ad load listener: each load result is first recorded as an
 * "sdk_adload" BI event, then the same arguments are forwarded to the wrapped listener on the game
 * main thread. When the wrapped listener is null, the BI event is still logged and only the
 * forward is skipped.
 */
package com.wellevex.ad.listener.impl

import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.WellevexAdError
import com.wellevex.ad.listener.OnRewardedAdLoadListener
import com.wellevex.ad.log.BIDataUtils
import com.wellevex.ad.log.bi.BILogTrack
import com.wellevex.common.utils.ThreadHelper

class OnRewardedAdLoadListenerImpl(
    private val listener: OnRewardedAdLoadListener?
) : OnRewardedAdLoadListener {

    /**
     * Computed once per instance and shared by the success and failure events.
     */
    private val adTypeInBI = BIDataUtils.getAdType(2)

    override fun onRewardedAdLoaded(adData: AdData?) {
        // bi log
        BILogTrack.log(
            "sdk_adload",
            BIDataUtils.getAdLoadSuccessData(adTypeInBI, adData)
        )

        ThreadHelper.postGameMainThread {
            listener?.onRewardedAdLoaded(adData)
        }
    }

    override fun onRewardedAdFailedToLoaded(adData: AdData?, loadAdError: WellevexAdError?) {
        // bi log
        BILogTrack.log(
            "sdk_adload",
            BIDataUtils.getAdLoadFailedData(adTypeInBI, adData, loadAdError)
        )

        ThreadHelper.postGameMainThread {
            listener?.onRewardedAdFailedToLoaded(adData, loadAdError)
        }
    }

}
