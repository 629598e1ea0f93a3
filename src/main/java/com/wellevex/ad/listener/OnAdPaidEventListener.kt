/*
 * Declares the callback for paid ad events, where adType carries one of the codes 1, 2 or 3
 * defined below for interstitial, rewarded and banner ads.
 */
package com.wellevex.ad.listener

import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.AdValueData

interface OnAdPaidEventListener {

    companion object {
        /**
         * 插屏
         */
        const val AD_TYPE_INTERSTITIAL_AD = 1

        /**
         * 激励
         */
        const val AD_TYPE_REWARDED_AD = 2

        /**
         * 垂片 banner
         */
        const val AD_TYPE_BANNER_AD = 3
    }

    /**
     * 广告付费事件回调
     *
     * @param adType 广告类型 [AD_TYPE_INTERSTITIAL_AD] [AD_TYPE_REWARDED_AD] [AD_TYPE_BANNER_AD]
     */
    fun onPaidEvent(adType: Int, adData: AdData,adValue: AdValueData)
}
