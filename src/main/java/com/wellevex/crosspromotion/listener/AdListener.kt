/*
 * Ad lifecycle callbacks. Success events pass the ad data, while load and show failures pass only
 * ad type, code, message and space id.
 */
package com.wellevex.crosspromotion.listener

import com.wellevex.crosspromotion.bean.BaseAdSourceData

interface AdListener {
    fun onAdLoaded(data: BaseAdSourceData)

    fun onAdFailedToLoad(adType:Int,code: Int, msg: String,spaceId:Int)

    fun onAdShowed(data: BaseAdSourceData)

    fun onAdFailedToShow(adType:Int,code: Int, msg: String,spaceId:Int)

    fun onAdClicked(data: BaseAdSourceData)

    fun onAdClosed(data: BaseAdSourceData)
}
