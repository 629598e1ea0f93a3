/*
 * Logs every paid event as sdk_advalue with the session ID currently stored for the ad's
 * realPlacementId. It then posts the event to the wrapped listener, if any, through
 * ThreadHelper.postGameMainThread.
 */
package com.wellevex.ad.listener.impl

import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.AdValueData
import com.wellevex.ad.listener.OnAdPaidEventListener
import com.wellevex.ad.log.BIDataUtils
import com.wellevex.ad.log.bi.BILogTrack
import com.wellevex.ad.utils.AdSessionIDManager
import com.wellevex.common.utils.ThreadHelper

internal class OnAdPaidEventListenerImpl(private val listener: OnAdPaidEventListener?) :
    OnAdPaidEventListener {
    override fun onPaidEvent(adType: Int, adData: AdData, adValue: AdValueData) {
        // Only reads the session ID and never creates one.
        BILogTrack.log(
            "sdk_advalue",
            BIDataUtils.getSdkAdValueData(adType, adData, adValue, AdSessionIDManager.getAdSessionID(adData.realPlacementId))
        )
        ThreadHelper.postGameMainThread {
            listener?.onPaidEvent(adType, adData,adValue)
        }
    }


}
