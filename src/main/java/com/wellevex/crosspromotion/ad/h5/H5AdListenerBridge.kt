/*
 * Forwards each ad lifecycle event to the manager's current adListener, dropping it when that
 * listener is null. On close, it also clears the manager's dialog and cached ad, logs ad_load with
 * ad type 3, and reloads the same space.
 */
package com.wellevex.crosspromotion.ad.h5

import com.wellevex.crosspromotion.bean.BaseAdSourceData
import com.wellevex.crosspromotion.bi.BiReporter
import com.wellevex.crosspromotion.listener.AdListener

class H5AdListenerBridge(private val manager: H5AdManager) : AdListener {

    override fun onAdLoaded(data: BaseAdSourceData) {
        manager.adListener?.onAdLoaded(data)
    }

    override fun onAdFailedToLoad(adType: Int, errorCode: Int, msg: String, spaceId: Int) {
        manager.adListener?.onAdFailedToLoad(adType, errorCode, msg, spaceId)
    }

    override fun onAdShowed(data: BaseAdSourceData) {
        manager.adListener?.onAdShowed(data)
    }

    override fun onAdFailedToShow(adType: Int, errorCode: Int, msg: String, spaceId: Int) {
        manager.adListener?.onAdFailedToShow(adType, errorCode, msg, spaceId)
    }

    override fun onAdClicked(data: BaseAdSourceData) {
        manager.adListener?.onAdClicked(data)
    }

    // Re-load next Ad after one Ad has been closed
    override fun onAdClosed(data: BaseAdSourceData) {
        manager.adDialog = null
        manager.loadedAds.remove(data.spaceId)
        manager.adListener?.onAdClosed(data)

        // Start load next Ad of same space ID
        val spaceId = data.spaceId
        BiReporter.logEvent(
            "ad_load",
            HashMap<String, Any?>().apply {
                put("ad_type", 3)
                put("ad_space_id", spaceId)
            }
        )
        // loadAd rejects the call with error 5 while loadingStates still marks this space as
        // loading, so the reload starts only when no request for the space is pending.
        manager.loadAd(data.spaceId)
    }
}
