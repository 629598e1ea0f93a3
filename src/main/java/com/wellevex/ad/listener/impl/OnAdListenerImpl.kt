/*
 * Wraps a caller-supplied OnAdListener so each ad event is passed on through
 * ThreadHelper.postGameMainThread, with BI logging for some events first. Load success and failure
 * are logged as sdk_adload and clicks as sdk_adclick, all using one ad type string built per
 * instance; opened, closed, impression, expanded, collapsed and show-failed events are only
 * forwarded. The logging call runs on the caller's thread before the forward is posted. With a
 * null wrapped listener, only the BI logging has any effect.
 */
package com.wellevex.ad.listener.impl

import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.WellevexAdError
import com.wellevex.ad.listener.OnAdListener
import com.wellevex.ad.log.BIDataUtils
import com.wellevex.ad.log.bi.BILogTrack
import com.wellevex.common.utils.ThreadHelper

internal class OnAdListenerImpl(private val onAdListener: OnAdListener?) : OnAdListener {
    /**
     * Built once from code 3, the value OnAdPaidEventListener uses for banner ads, and shared by
     * every BI call in this class.
     */
    private val adTypeInBI: String = BIDataUtils.getAdType(3)
    override fun onAdLoaded(adData: AdData?) {
        BILogTrack.log(
            "sdk_adload",
            BIDataUtils.getAdLoadSuccessData(adTypeInBI, adData)
        )
        ThreadHelper.postGameMainThread {
            onAdListener?.onAdLoaded(adData)
        }
    }

    override fun onAdFailedToLoad(adData: AdData?, loadAdError: WellevexAdError?) {
        BILogTrack.log(
            "sdk_adload",
            BIDataUtils.getAdLoadFailedData(adTypeInBI, adData, loadAdError)
        )
        ThreadHelper.postGameMainThread {
            onAdListener?.onAdFailedToLoad(adData, loadAdError)
        }
    }

    override fun onAdOpened(adData: AdData?) {
        ThreadHelper.postGameMainThread {
            onAdListener?.onAdOpened(adData)
        }
    }

    override fun onAdClosed(adData: AdData?) {
        ThreadHelper.postGameMainThread {
            onAdListener?.onAdClosed(adData)
        }
    }

    override fun onAdClicked(adData: AdData?) {
        // Passes null as the session ID argument, whereas the other wrappers look one up by
        // placement.
        BILogTrack.log(
            "sdk_adclick",
            BIDataUtils.getAdClickData(adTypeInBI, adData, null)
        )
        ThreadHelper.postGameMainThread {
            onAdListener?.onAdClicked(adData)
        }
    }

    override fun onAdImpression(adData: AdData?) {
        ThreadHelper.postGameMainThread {
            onAdListener?.onAdImpression(adData)
        }
    }

    override fun onAdExpanded(adData: AdData?) {
        ThreadHelper.postGameMainThread {
            onAdListener?.onAdExpanded(adData)
        }
    }

    override fun onAdCollapsed(adData: AdData?) {
        ThreadHelper.postGameMainThread {
            onAdListener?.onAdCollapsed(adData)
        }
    }

    override fun onAdShowFailed(adData: AdData?, adError: WellevexAdError?) {
        ThreadHelper.postGameMainThread {
            onAdListener?.onAdShowFailed(adData, adError)
        }
    }
}
