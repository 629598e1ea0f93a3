/*
 * Does the same BI reporting as AdActionReportCallback, but with the action type fixed at 1. This
 * matches the value TrackingAdListener.onAdShowed uploads when an ad is shown.
 */
package com.wellevex.crosspromotion.utils

import com.wellevex.crosspromotion.bean.BaseAdSourceData
import com.wellevex.crosspromotion.bi.BiReporter
import com.wellevex.crosspromotion.network.NetworkCallback
import org.json.JSONObject
import java.util.HashMap

class AdShowActionCallback(private val adSourceData: BaseAdSourceData) : NetworkCallback {
    override fun onFailure(code: Int, msg: String) {
        val eventParams = HashMap<String, Any>()
        eventParams["ad_type"] = adSourceData.adType
        // Hard-coded to 1 rather than passed in, so it must stay in step with the action type sent
        // for shows.
        eventParams["ad_action_type"] = 1
        eventParams["error_code"] = code
        eventParams["error_msg"] = msg
        eventParams["ad_space_id"] = adSourceData.spaceId
        BiReporter.logEvent(
            "ad_upload_action_fail",
            eventParams
        )
    }

    override fun onSuccess(json: JSONObject?) {
        val eventParams = HashMap<String, Any>()
        eventParams["ad_type"] = adSourceData.adType
        eventParams["ad_action_type"] = 1
        eventParams["ad_space_id"] = adSourceData.spaceId
        BiReporter.logEvent(
            "ad_upload_action_success",
            eventParams
        )
    }
}
