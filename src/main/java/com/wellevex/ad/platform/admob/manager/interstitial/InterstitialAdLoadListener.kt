/*
 * Turns interstitial load results into AdData, passes them to the optional app listener, and then
 * logs each outcome as an sdk_adloadinner BI event. Both paths build AdData from the response
 * info, using the session id looked up for the constructor's adUnitId.
 */
package com.wellevex.ad.platform.admob.manager.interstitial

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.WellevexAdError
import com.wellevex.ad.listener.OnInterstitialAdListener
import com.wellevex.ad.log.BIDataUtils
import com.wellevex.ad.log.bi.BILogTrack
import com.wellevex.ad.platform.admob.utils.TransUtils
import com.wellevex.ad.utils.AdSessionIDManager

/**
 * 加载插屏广告回调
 *
 * @param adUnitId Admob平台的广告位Id
 * @param listener app回调
 */
internal open class InterstitialAdLoadListener(
    private val adUnitId: String,
    private val listener: OnInterstitialAdListener?
) : InterstitialAdLoadCallback() {

    /**
     * Resolved once per listener instance and reused by both the success and failure paths.
     */
    private val adTypeInBI: String = BIDataUtils.getAdType(1)

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        // Response info may be absent on a failed load, so the adapter class name and response id
        // fall back to empty strings.
        val adData = AdData(
            adUnitId,
            loadAdError.responseInfo?.mediationAdapterClassName ?: "",
            TransUtils.transResponseInfo(
                loadAdError.responseInfo,
                AdSessionIDManager.getAdSessionID(adUnitId)
            ),
            loadAdError.responseInfo?.responseId ?: ""
        )
        val wellevexAdError = TransUtils.transLoadAdError(loadAdError)
        listener?.onAdFailedToLoad(adData, wellevexAdError)
        // The BI event's session id is looked up by realPlacementId, whereas the AdData above was
        // built with the session of the constructor's adUnitId.
        BILogTrack.log(
            "sdk_adloadinner",
            BIDataUtils.getAdLoadInnerFailedData(
                adTypeInBI,
                adData,
                wellevexAdError,
                AdSessionIDManager.getAdSessionID(adData.realPlacementId)
            )
        )
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        super.onAdLoaded(interstitialAd)
        // Takes its unit id from the loaded ad rather than from the constructor, although the
        // session id still comes from the constructor's adUnitId.
        val adData = AdData(
            interstitialAd.adUnitId,
            interstitialAd.responseInfo.mediationAdapterClassName ?: "",
            TransUtils.transResponseInfo(
                interstitialAd.responseInfo,
                AdSessionIDManager.getAdSessionID(adUnitId)
            ),
            interstitialAd.responseInfo.responseId ?: ""
        )
        listener?.onAdLoaded(adData)
        BILogTrack.log(
            "sdk_adloadinner",
            BIDataUtils.getAdLoadInnerSuccessData(
                adTypeInBI,
                adData,
                AdSessionIDManager.getAdSessionID(adData.realPlacementId)
            )
        )
    }
}
