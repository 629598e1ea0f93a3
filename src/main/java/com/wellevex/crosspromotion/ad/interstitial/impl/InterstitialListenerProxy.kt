/*
 * Forwards each AdListener callback to the manager's current listener and skips it when no
 * listener is set. onAdClosed also drops the manager's dialog and stored ad, logs an "ad_load"
 * event, and starts loading the next interstitial with the same needIcon choice.
 */
package com.wellevex.crosspromotion.ad.interstitial.impl

import com.wellevex.crosspromotion.MapParamUtils
import com.wellevex.crosspromotion.bean.BaseAdSourceData
import com.wellevex.crosspromotion.bi.BiReporter
import com.wellevex.crosspromotion.listener.AdListener

class InterstitialListenerProxy(val manager: InterstitialAdManager2) : AdListener {
    override fun onAdShowed(data: BaseAdSourceData) {
        manager.listener?.onAdShowed(data)
    }

    override fun onAdLoaded(data: BaseAdSourceData) {
        manager.listener?.onAdLoaded(data)
    }

    override fun onAdFailedToShow(adType: Int, errorType: Int, msg: String, method: Int) {
        manager.listener?.onAdFailedToShow(adType, errorType, msg, method)
    }

    override fun onAdFailedToLoad(adType: Int, errorType: Int, msg: String, method: Int) {
        manager.listener?.onAdFailedToLoad(adType, errorType, msg, method)
    }

    override fun onAdClosed(data: BaseAdSourceData) {
        // Cleared first, so the manager holds no finished ad while the next one loads.
        manager.dialog = null
        manager.adSourceData = null
        manager.listener?.onAdClosed(data)
        val loadEventParams = HashMap<String, Any>()
        MapParamUtils.putParams(1, loadEventParams, "ad_type", 0, "ad_space_id")
        BiReporter.logEvent("ad_load", loadEventParams)
        // If a load is already pending, this reload is rejected and reported as a failure with
        // errorType 5.
        manager.loadAd(manager.needIcon)
    }

    override fun onAdClicked(data: BaseAdSourceData) {
        manager.listener?.onAdClicked(data)
    }
}
