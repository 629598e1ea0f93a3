/*
 * Bridges the Google Mobile Ads rewarded-ad load callback to the SDK's own
 * OnRewardedAdLoadListener. On success or failure it builds an AdData from the ad unit id, the
 * mediation adapter class, a JSON summary from TransUtils and the response id. It passes that
 * AdData to the optional listener first, then logs an sdk_adloadinner BI event. Both callbacks
 * look up the ad session by ad unit id for the summary.
 */
package com.wellevex.ad.platform.admob.manager.reward

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.wellevex.ad.bean.AdData
import com.wellevex.ad.listener.OnRewardedAdLoadListener
import com.wellevex.ad.log.BIDataUtils
import com.wellevex.ad.log.bi.BILogTrack
import com.wellevex.ad.platform.admob.utils.TransUtils
import com.wellevex.ad.utils.AdSessionIDManager

open class RewardedAdLoadListener : RewardedAdLoadCallback {

    /**
     * Computed once per instance from BIDataUtils code 2 and passed to every BI log this listener
     * writes.
     */
    private val adTypeInBI: String = BIDataUtils.getAdType(2)
    private val adUnitId: String
    private val listener: OnRewardedAdLoadListener?

    constructor(adUnitId: String, listener: OnRewardedAdLoadListener?) {
        this.adUnitId = adUnitId
        this.listener = listener
    }

    override fun onAdLoaded(rewardedAd: RewardedAd) {
        super.onAdLoaded(rewardedAd)
        // The success path takes the unit id from the loaded ad, while the session lookup uses the
        // constructor's adUnitId; a null responseId becomes an empty string.
        val adData = AdData(
            rewardedAd.adUnitId,
            rewardedAd.responseInfo.mediationAdapterClassName,
            TransUtils.transResponseInfo(
                rewardedAd.responseInfo,
                AdSessionIDManager.getAdSessionID(adUnitId)
            ),
            rewardedAd.responseInfo.responseId ?: ""
        )
        // A null listener skips notification, but the BI event is still logged.
        listener?.onRewardedAdLoaded(adData)
        BILogTrack.log(
            "sdk_adloadinner",
            BIDataUtils.getAdLoadInnerSuccessData(
                adTypeInBI,
                adData,
                AdSessionIDManager.getAdSessionID(adData.realPlacementId)
            )
        )
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        // On failure the response info may be null, so the adapter class and response id fall back
        // to empty strings. The unit id comes from the constructor, and the summary then carries
        // only the session and preloading fields.
        val adData = AdData(
            adUnitId,
            loadAdError.responseInfo?.mediationAdapterClassName ?: "",
            TransUtils.transResponseInfo(loadAdError.responseInfo, AdSessionIDManager.getAdSessionID(adUnitId)),
            loadAdError.responseInfo?.responseId ?: ""
        )
        // Computed once so that the listener and the BI log receive the same error object.
        val adError = TransUtils.transLoadAdError(loadAdError)
        listener?.onRewardedAdFailedToLoaded(adData, adError)
        BILogTrack.log(
            "sdk_adloadinner",
            BIDataUtils.getAdLoadInnerFailedData(
                adTypeInBI,
                adData,
                adError,
                AdSessionIDManager.getAdSessionID(adData.realPlacementId)
            )
        )
    }

}
