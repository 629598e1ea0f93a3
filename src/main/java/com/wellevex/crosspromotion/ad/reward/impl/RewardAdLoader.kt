/*
 * Receives reward-ad source results and keeps the latest loaded data and a loading flag. It
 * forwards success or failure to the AdCallback and reports each outcome as a BI event. Both paths
 * clear loading, so a new request can start afterwards.
 */
package com.wellevex.crosspromotion.ad.reward.impl

import com.wellevex.crosspromotion.bean.BaseAdSourceData
import com.wellevex.crosspromotion.bean.RewardAdSourceData
import com.wellevex.crosspromotion.bi.BiReporter
import com.wellevex.crosspromotion.model.AdSourceCallback
import com.wellevex.crosspromotion.utils.AdCallback
import com.wellevex.crosspromotion.utils.Logger2

import java.util.HashMap

class RewardAdLoader: AdSourceCallback {

    var adSourceData: RewardAdSourceData? = null
    var loading = false
    var callback: AdCallback? = null

    override fun onAdSourceLoaded(data: BaseAdSourceData) {
        // The cast throws ClassCastException if any other BaseAdSourceData subtype arrives.
        data as RewardAdSourceData
        val adType = data.getAdType()
        val params = HashMap<String, Any?>()
        params["ad_type"] = adType
        params["ad_space_id"] = 0
        params["show_icon"] = data.getTargetIcon()
        params["ad_space_id"] = data.getSpaceId()
        BiReporter.logEvent("ad_get_success", params)
        // The flag is cleared and the data stored before the callback runs, so the callback
        // already sees the new adSourceData.
        loading = false
        adSourceData = data
        callback?.onAdLoaded(data)
        Logger2.log(data.toString())
    }

    override fun onAdSourceFailed(spaceId: Int, errorCode: Int, msg: String) {
        loading = false
        // Ad type 2 is the reward ad
        if (errorCode == 1) {
            callback?.onAdFailedToLoad(2, 1, msg, 0)
        } else {
            adSourceData = null
            callback?.onAdFailedToLoad(2, 4, msg, 0)
        }
        val params = HashMap<String, Any?>()
        params["ad_type"] = 2
        params["error_code"] = errorCode
        params["error_msg"] = msg
        params["ad_space_id"] = 0
        BiReporter.logEvent("ad_get_fail", params)
    }
}
