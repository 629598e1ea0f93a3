/*
 * Serves an AdMob rewarded ad as a mediation custom event, following the same load-then-show
 * contract as the interstitial loader. load reports to the mediation load callback. showAd needs
 * both rewardedAd and rewardedAdCallback, which only a successful load sets. Unlike the
 * interstitial loader, RewardedAd.load is called directly on the caller's thread, and showing also
 * forwards the earned reward.
 */
package com.wellevex.ad.custom

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.wellevex.ad.platform.admob.manager.AdRequestCreator

class AdRewardCustomEventLoader constructor(
    private val adConfiguration: MediationRewardedAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
) : MediationRewardedAd {

    var rewardedAd: RewardedAd? = null
    var rewardedAdCallback: MediationRewardedAdCallback? = null

    fun load() {
        // A null or empty "parameter" value fails with code 101, and no request is made.
        val adUnitId = adConfiguration.serverParameters.getString("parameter")
        if (adUnitId.isNullOrEmpty()) {
            callback.onFailure(
                AdCustomEventError.createCustomEventNoAdIdError()
            )
            return
        }
        RewardedAd.load(
            adConfiguration.context,
            adUnitId,
            AdRequestCreator.create().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    // Load errors keep their code and message but take the custom-event domain.
                    callback.onFailure(
                        AdError(
                            loadAdError.code,
                            loadAdError.message,
                            AdCustomEventError.CUSTOM_EVENT_ERROR_DOMAIN
                        )
                    )
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    super.onAdLoaded(rewardedAd)
                    // The ad is stored before onSuccess, so it is already available once mediation
                    // holds the returned callback.
                    this@AdRewardCustomEventLoader.rewardedAd = rewardedAd
                    rewardedAdCallback = callback.onSuccess(this@AdRewardCustomEventLoader)
                }
            })
    }

    override fun showAd(context: Context) {
        val activity = context as? Activity
        // A context that is not an Activity fails the show with code 103; a missing ad then fails
        // with 102.
        if (activity == null) {
            rewardedAdCallback?.onAdFailedToShow(
                AdCustomEventError.createCustomEventNoActivityContextError()
            )
            return
        }

        if (rewardedAd == null) {
            rewardedAdCallback?.onAdFailedToShow(
                AdCustomEventError.createCustomEventAdNotAvailableError()
            )
            return
        }

        // Set before show so events from this show are relayed. Dismissal maps to onAdClosed and
        // shown maps to onAdOpened.
        rewardedAd!!.fullScreenContentCallback =
            object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    rewardedAdCallback?.reportAdClicked()
                }

                override fun onAdDismissedFullScreenContent() {
                    rewardedAdCallback?.onAdClosed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    rewardedAdCallback?.onAdFailedToShow(
                        AdError(
                            adError.code, adError.message,
                            AdCustomEventError.CUSTOM_EVENT_ERROR_DOMAIN
                        )
                    )
                }

                override fun onAdImpression() {
                    rewardedAdCallback?.reportAdImpression()
                }

                override fun onAdShowedFullScreenContent() {
                    rewardedAdCallback?.onAdOpened()
                }

            }
        // The RewardItem from the reward listener is passed unchanged to onUserEarnedReward. It is
        // dropped if the mediation callback is still null.
        rewardedAd!!.show(activity) { item: RewardItem ->
            this@AdRewardCustomEventLoader.rewardedAdCallback?.onUserEarnedReward(
                item
            )
        }
    }
}
