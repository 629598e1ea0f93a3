/*
 * Wraps an optional AdListener. Each event it overrides is first logged to BI, then forwarded to
 * the wrapped listener on the game main thread. Shows and clicks also upload an action record to
 * the server, and AdShowActionCallback or AdActionReportCallback reports how that upload went.
 * With a null listener the BI logging and uploads still happen; only the forwarding is skipped.
 */
package com.wellevex.crosspromotion.utils

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.crosspromotion.bean.BaseAdSourceData
import com.wellevex.crosspromotion.bi.BiReporter
import com.wellevex.crosspromotion.listener.AdListener
import com.wellevex.crosspromotion.network.CrossPromotionApi
import java.util.HashMap

/**
 * 监听用户行为：
 * 1、显示
 * 2、关闭
 * 3、点击
 *
 */
class TrackingAdListener(private val listener: AdListener?) : AdListener {
    override fun onAdLoaded(data: BaseAdSourceData) {
        val eventParams = HashMap<String, Any>()
        eventParams["ad_type"] = data.adType
        // The 0 is overwritten two lines down by the real space id, because both writes use the
        // same key.
        eventParams["ad_space_id"] = 0
        eventParams["show_icon"] = data.targetIcon
        eventParams["ad_space_id"] = data.spaceId
        BiReporter.logEvent("ad_loaded", eventParams)

        // Posted rather than called directly, so the wrapped listener runs on the game main thread
        // no matter which thread delivered the event.
        listener?.let {
            ThreadHelper.postGameMainThread { listener.onAdLoaded(data) }
        }
    }

    /**
     * Takes raw fields instead of an ad data object, and logs and forwards them unchanged.
     */
    override fun onAdFailedToShow(adType: Int, errorCode: Int, msg: String, spaceId: Int) {
        val eventParams = HashMap<String, Any>()
        eventParams["ad_type"] = adType
        eventParams["error_code"] = errorCode
        eventParams["error_msg"] = msg
        eventParams["ad_space_id"] = spaceId
        BiReporter.logEvent("ad_showed_failed", eventParams)

        listener?.let {
            ThreadHelper.postGameMainThread {
                listener.onAdFailedToShow(
                    adType,
                    errorCode,
                    msg,
                    spaceId
                )
            }
        }

    }

    override fun onAdClosed(data: BaseAdSourceData) {
        val eventParams = HashMap<String, Any>()
        eventParams["ad_type"] = data.adType
        eventParams["ad_space_id"] = 0
        eventParams["show_icon"] = data.targetIcon
        eventParams["ad_space_id"] = data.spaceId
        BiReporter.logEvent("ad_closed", eventParams)

        listener?.let { ThreadHelper.postGameMainThread { listener.onAdClosed(data) } }

    }

    /**
     * 广告点击
     */
    override fun onAdClicked(adSourceData: BaseAdSourceData) {
        // Only clickType 2 produces an extra ad_clicked event; every click, whatever its type, is
        // still uploaded below.
        if (adSourceData.clickType == 2) {
            val eventParams = HashMap<String, Any>()
            eventParams["ad_type"] = adSourceData.adType
            eventParams["ad_space_id"] = 0
            eventParams["show_icon"] = adSourceData.targetIcon
            eventParams["ad_space_id"] = adSourceData.spaceId
            BiReporter.logEvent("ad_clicked", eventParams)
        }

        // The click type doubles as the action type sent to the server, so clickType 2 is uploaded
        // as action 2, distinct from the 1 used for shows.
        val actionType = adSourceData.clickType
        val eventParams = HashMap<String, Any>()
        eventParams["ad_type"] = adSourceData.adType
        eventParams["ad_action_type"] = actionType
        eventParams["ad_space_id"] = adSourceData.spaceId
        BiReporter.logEvent("ad_upload_action", eventParams)
        CrossPromotionApi.uploadAdAction(
            adSourceData,
            actionType,
            AdActionReportCallback(adSourceData, actionType)
        )

        listener?.let { ThreadHelper.postGameMainThread { listener.onAdClicked(adSourceData) } }

    }

    override fun onAdShowed(adSourceData: BaseAdSourceData) {
        val eventParams = HashMap<String, Any>()
        eventParams["ad_type"] = adSourceData.adType
        eventParams["ad_space_id"] = 0
        eventParams["show_icon"] = adSourceData.targetIcon
        eventParams["ad_space_id"] = adSourceData.spaceId
        BiReporter.logEvent("ad_showed", eventParams)

        // Action type 1 marks a show; AdShowActionCallback reports the upload result using the
        // same fixed value.
        val actionType = 1
        val eventParams1 = HashMap<String, Any>()
        eventParams1["ad_type"] = adSourceData.adType
        eventParams1["ad_action_type"] = actionType
        eventParams1["ad_space_id"] = adSourceData.spaceId
        BiReporter.logEvent("ad_upload_action", eventParams1)
        CrossPromotionApi.uploadAdAction(
            adSourceData,
            actionType,
            AdShowActionCallback(adSourceData)
        )

        listener?.let { ThreadHelper.postGameMainThread { listener.onAdShowed(adSourceData) } }
    }

    /**
     * Mirrors onAdFailedToShow but logs the event as ad_loaded_failed.
     */
    override fun onAdFailedToLoad(adType: Int, errorCode: Int, msg: String, spaceId: Int) {
        val eventParams = HashMap<String, Any>()
        eventParams["ad_type"] = adType
        eventParams["error_code"] = errorCode
        eventParams["error_msg"] = msg
        eventParams["ad_space_id"] = spaceId
        BiReporter.logEvent("ad_loaded_failed", eventParams)
        listener?.let {
            ThreadHelper.postGameMainThread {
                listener.onAdFailedToLoad(
                    adType,
                    errorCode,
                    msg,
                    spaceId
                )
            }
        }
    }

}
