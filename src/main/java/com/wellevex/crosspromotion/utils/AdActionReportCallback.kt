/*
 * Reports to BI whether uploading a user ad action to the server succeeded. Each event is tagged
 * with the ad's type and space id and the action type given at construction.
 */
package com.wellevex.crosspromotion.utils

import com.wellevex.crosspromotion.bean.BaseAdSourceData
import com.wellevex.crosspromotion.bi.BiReporter
import com.wellevex.crosspromotion.network.NetworkCallback
import org.json.JSONObject
import java.util.HashMap

class AdActionReportCallback(private val adSourceData: BaseAdSourceData, private val actionType: Int) :
    NetworkCallback {
    override fun onFailure(code: Int, msg: String) {
        val eventParams = HashMap<String, Any>()
        eventParams["ad_type"] = adSourceData.adType
        eventParams["ad_action_type"] = actionType
        // Only the failure event carries the error code and message. The success event has just
        // the other three keys.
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
        eventParams["ad_action_type"] = actionType
        eventParams["ad_space_id"] = adSourceData.spaceId
        BiReporter.logEvent(
            "ad_upload_action_success",
            eventParams
        )
    }
}
