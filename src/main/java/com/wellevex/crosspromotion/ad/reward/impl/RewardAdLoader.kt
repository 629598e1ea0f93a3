/*
 * Receives reward-ad source results and keeps the latest loaded data and a loading flag. It
 * forwards success or failure to the AdListener and reports each outcome as a BI event. Both paths
 * clear loading, so a new request can start afterwards.
 */
package com.wellevex.crosspromotion.ad.reward.impl

import com.wellevex.crosspromotion.bean.BaseAdSourceData
import com.wellevex.crosspromotion.bean.RewardAdSourceData
import com.wellevex.crosspromotion.bi.BiReporter
import com.wellevex.crosspromotion.listener.AdListener
import com.wellevex.crosspromotion.model.AdDataCallback
import com.wellevex.crosspromotion.utils.SdkLogger

import java.util.HashMap

class RewardAdLoader: AdDataCallback {

    var adSourceData: RewardAdSourceData? = null
    var loading = false
    var adListener: AdListener? = null

    override fun onSuccess(data: BaseAdSourceData) {
        // The cast throws ClassCastException if any other BaseAdSourceData subtype arrives.
        data as RewardAdSourceData
        val adType = data.adType
        val params = HashMap<String, Any?>()
        params["ad_type"] = adType
        params["ad_space_id"] = 0
        params["show_icon"] = data.targetIcon
        params["ad_space_id"] = data.spaceId
        BiReporter.logEvent("ad_get_success", params)
        // The flag is cleared and the data stored before the callback runs, so the callback
        // already sees the new adSourceData.
        loading = false
        adSourceData = data
        adListener?.onAdLoaded(data)
        SdkLogger.logDebug(data.toString())
    }

    override fun onError(spaceId: Int, errorCode: Int, msg: String) {
        loading = false
        // Ad type 2 is the reward ad
        if (errorCode == 1) {
            adListener?.onAdFailedToLoad(2, 1, msg, 0)
        } else {
            adSourceData = null
            adListener?.onAdFailedToLoad(2, 4, msg, 0)
        }
        val params = HashMap<String, Any?>()
        params["ad_type"] = 2
        params["error_code"] = errorCode
        params["error_msg"] = msg
        params["ad_space_id"] = 0
        BiReporter.logEvent("ad_get_fail", params)
    }
}
