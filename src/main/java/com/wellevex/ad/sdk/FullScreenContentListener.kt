/*
 * Adapts the Google Mobile Ads full-screen callback to an optional OnFullScreenContentCallback,
 * passing a shared AdData with each event so the receiver can tell which ad unit and response it
 * came from.
 */
package com.wellevex.ad.sdk

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.ResponseInfo
import com.wellevex.ad.bean.AdData
import com.wellevex.ad.listener.OnFullScreenContentCallback

open class FullScreenContentListener(private val listener: OnFullScreenContentCallback?) :
    FullScreenContentCallback() {

    /**
     * Each listener holds one AdData that updateAdData changes in place, so every event reports
     * the values set most recently.
     */
    val adData: AdData = AdData()

    /**
     * Call this before the ad shows; otherwise events carry the AdData as first constructed.
     */
    fun updateAdData(adUnitId: String, mediationAdapterClassName: String, responseInfo: ResponseInfo?) {
        adData.adUnitId = adUnitId
        adData.mediationAdapterClassName = mediationAdapterClassName
        adData.responseInfo = responseInfo
    }

    /**
     * With a null listener, each of these forwarding overrides does nothing.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        listener?.onAdFailedToShowFullScreenContent(adData, adError)
    }

    override fun onAdShowedFullScreenContent() {
        listener?.onAdShowedFullScreenContent(adData)
    }

    override fun onAdDismissedFullScreenContent() {
        listener?.onAdDismissedFullScreenContent(adData)
    }

    override fun onAdImpression() {
        listener?.onAdImpression(adData)
    }
}
