/*
 * Settles the result of a request started by H5AdManager.loadAd. Both paths first clear the
 * space's loading flag, so a later loadAd is no longer rejected. A successful response is logged
 * and then checked with isAdSourceLegal. A legal one is cached in loadedAds and reported as
 * loaded; an illegal one is reported as load failure code 4. Errors are mapped to failure codes
 * and logged as ad_get_fail.
 */
package com.wellevex.crosspromotion.ad.h5

import com.wellevex.crosspromotion.bean.BaseAdSourceData
import com.wellevex.crosspromotion.bean.H5AdSourceData
import com.wellevex.crosspromotion.bi.BiReporter
import com.wellevex.crosspromotion.model.AdDataCallback
import com.wellevex.crosspromotion.utils.SdkLogger

class H5AdSourceCallback(private val manager: H5AdManager) : AdDataCallback {

    override fun onSuccess(data: BaseAdSourceData) {
        // The cast throws ClassCastException if the requester hands back any other
        // BaseAdSourceData subtype.
        val adSourceData = data as H5AdSourceData
        manager.loadingStates[adSourceData.spaceId] = false

        // Report Callback Success
        val requestType = adSourceData.adType
        BiReporter.logEvent(
            "ad_get_success",
            HashMap<String, Any?>().apply {
                put("ad_type", requestType)
                put("show_icon", adSourceData.targetIcon)
                put("ad_space_id", adSourceData.spaceId)
            }
        )

        // Callback
        if (!adSourceData.isAdSourceLegal()) {
            // Internal issue, if the app request this ad source but not match what it asked,
            // then it's not a legal ad to display
            manager.listenerBridge.onAdFailedToLoad(
                3,
                4,
                "Not ad source from request.",
                adSourceData.spaceId
            )
        } else {
            SdkLogger.logDebug(adSourceData.toString())
            manager.loadedAds[adSourceData.spaceId] = adSourceData
            manager.listenerBridge.onAdLoaded(adSourceData)
        }
    }

    override fun onError(spaceId: Int, errorCode: Int, msg: String) {
        manager.loadingStates[spaceId] = false

        // Error code 1 is passed through as 1 and keeps any cached ad; every other code becomes
        // failure 4 and drops the cached ad for the space.
        if (errorCode == 1) {
            manager.listenerBridge.onAdFailedToLoad(3, 1, msg, spaceId)
        } else {
            manager.loadedAds.remove(spaceId)
            manager.listenerBridge.onAdFailedToLoad(3, 4, msg, spaceId)
        }

        BiReporter.logEvent(
            "ad_get_fail",
            HashMap<String, Any?>().apply {
                put("ad_type", 3)
                put("error_code", errorCode)
                put("error_msg", msg)
                put("ad_space_id", spaceId)
            }
        )
    }
}
