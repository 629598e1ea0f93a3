package com.wellevex.ad.listener

import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.WellevexAdError

/**
 * 统一接口，大部分广告监听回调上层不需要特殊区分
 */
interface OnFullScreenContentCallback {

    /**
     * 广告展示成功, 上报BI数据
     */
    fun onAdShowedFullScreenContent(adData: AdData)

    /**
     * 广告展示失败
     */
    fun onAdFailedToShowFullScreenContent(adData: AdData, adError: WellevexAdError)

    /**
     * 广告展示关闭
     */
    fun onAdDismissedFullScreenContent(adData: AdData)

    /**
     * 广告曝光
     */
    fun onAdImpression(adData: AdData)

    /**
     * 广告被点击
     */
    fun onAdClick(adData: AdData)
}
