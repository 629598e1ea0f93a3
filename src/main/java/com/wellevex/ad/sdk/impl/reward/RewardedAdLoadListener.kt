/*
 * Forwards rewarded ad load results from Google Mobile Ads to an optional
 * OnRewardedAdLoadListener, packaging the ad unit id, mediation adapter class name and response
 * info into AdData.
 */
package com.wellevex.ad.sdk.impl.reward

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.wellevex.ad.bean.AdData
import com.wellevex.ad.listener.OnRewardedAdLoadListener

class RewardedAdLoadListener(
    private val adUnitId: String,
    private val listener: OnRewardedAdLoadListener?
) : RewardedAdLoadCallback() {

    /**
     * Called when an ad is successfully loaded.
     */
    override fun onAdLoaded(rewardedAd: RewardedAd) {
        super.onAdLoaded(rewardedAd)
        // On success the unit id is read from the loaded ad instead of the constructor value.
        listener?.onRewardedAdLoaded(
            AdData(
                rewardedAd.adUnitId,
                rewardedAd.responseInfo.mediationAdapterClassName,
                rewardedAd.responseInfo
            )
        )
    }

    /**
     * Called when an ad request failed.
     */
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        // Failure has no ad to read from, so the constructor's adUnitId is used, and because
        // response info may be null the adapter name defaults to an empty string.
        listener?.onRewardedAdFailedToLoaded(
            AdData(adUnitId, loadAdError.responseInfo?.mediationAdapterClassName ?: "", loadAdError.responseInfo),
            loadAdError
        )
    }

}
