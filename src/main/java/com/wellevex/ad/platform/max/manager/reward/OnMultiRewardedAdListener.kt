/*
 * Declares the callbacks that each MultiRewardedAd reports to its manager: load result, display,
 * show failure, close, click, reward and paid value, each carrying the ad's AdData.
 */
package com.wellevex.ad.platform.max.manager.reward

import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.AdValueData
import com.wellevex.ad.bean.WellevexAdError
import com.wellevex.ad.bean.WellevexRewardItem

interface OnMultiRewardedAdListener {
    fun onAdLoaded(ad: AdData)

    fun onAdLoadFailed(ad: AdData, error: WellevexAdError)

    fun onAdShow(ad: AdData)

    fun onAdShowFailed(ad: AdData, error: WellevexAdError)

    fun onAdClose(ad: AdData)

    fun onAdClicked(ad: AdData)

    fun onUserRewarded(ad: AdData, reward: WellevexRewardItem)

    fun onAdValue(ad: AdData, adValueData: AdValueData)
}
