/*
 * Extends the shared full-screen callbacks with load success and load failure, where the load
 * error may be null.
 */
package com.wellevex.ad.listener

import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.WellevexAdError

interface OnInterstitialAdListener :OnFullScreenContentCallback {
    /**
     * 广告加载成功
     */
    fun onAdLoaded(adData: AdData)

    /**
     * 广告加载失败
     */
    fun onAdFailedToLoad(adData: AdData, loadAdError: WellevexAdError?)
}
