/*
 * Forwards Google Mobile Ads full-screen callbacks to an optional app listener, tagging each event
 * with one shared AdData. Call updateAdData before the ad is shown so that events carry the real
 * unit and response ids. The held ad reference is cleared once showing fails or the ad is
 * dismissed.
 */
package com.wellevex.ad.platform.admob.manager

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.WellevexAdError
import com.wellevex.ad.listener.OnFullScreenContentCallback

/**
 * 全屏内容监听
 **/
internal open class FullScreenContentListener<AdType>(
    private val listener: OnFullScreenContentCallback?
) : FullScreenContentCallback() {

    var ad: AdType? = null

    /**
     * Created once and then mutated in place by updateAdData, so every callback receives this same
     * instance.
     */
    val adData: AdData = AdData("")
    fun updateAdData(ad: AdType, data: AdData) {
        this.ad = ad
        this.adData.adUnitId = data.adUnitId//真实调用mediation返回的广告位id
        this.adData.realPlacementId = data.realPlacementId
        this.adData.mediationAdapterClassName = data.mediationAdapterClassName
        this.adData.currentAdapterResponseInfo = data.currentAdapterResponseInfo
        this.adData.responseId = data.responseId
        this.adData.isPreloading = data.isPreloading
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        listener?.onAdFailedToShowFullScreenContent(
            adData, WellevexAdError(
                adError.code,
                adError.message
            )
        )
        ad = null
    }

    override fun onAdShowedFullScreenContent() {
        listener?.onAdShowedFullScreenContent(adData)
    }

    override fun onAdDismissedFullScreenContent() {
        listener?.onAdDismissedFullScreenContent(adData)
        ad = null
    }

    override fun onAdImpression() {
        listener?.onAdImpression(adData)
    }

    override fun onAdClicked() {
        listener?.onAdClick(adData)
    }
}
