/*
 * Loads a cross-promotion interstitial ad. loadAd rejects overlapping requests using the loading
 * flag, logs an "ad_get" event, and asks CrossPromotionApi for ad type 1 in space 0. The reply
 * comes back through onSuccess or onError. onSuccess checks the data and prefetches the button,
 * frame and display images through Glide, and only then stores adSourceData and reports
 * onAdLoaded. Results go out through adListener, which forwards them to the external listener.
 */
package com.wellevex.crosspromotion.ad.interstitial.impl

import android.app.Dialog
import com.bumptech.glide.Glide
import com.wellevex.crosspromotion.MapParamUtils
import com.wellevex.crosspromotion.bean.BaseAdSourceData
import com.wellevex.crosspromotion.bean.InterstitialAdSourceData
import com.wellevex.crosspromotion.bi.BiReporter
import com.wellevex.crosspromotion.config.SdkConfig
import com.wellevex.crosspromotion.model.InterstitialAdSourceCallback
import com.wellevex.crosspromotion.model.AdDataCallback
import com.wellevex.crosspromotion.network.CrossPromotionApi
import com.wellevex.crosspromotion.utils.TrackingAdListener
import com.wellevex.crosspromotion.utils.DownloadCache
import com.wellevex.crosspromotion.utils.SdkLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InterstitialAdManager2 : AdDataCallback {
    /**
     * Set by loadAd and cleared when the request resolves; while it is set, further loadAd calls
     * are rejected with errorType 5 rather than queued.
     */
    var loading = false
    /**
     * Assigned only after a successful load; cleared by onError for codes other than 1 and by the
     * proxy's onAdClosed.
     */
    var adSourceData: InterstitialAdSourceData? = null
    var dialog: Dialog? = null
    var listener: TrackingAdListener? = null
    /**
     * Kept so that the automatic reload after a close requests the same icon setting.
     */
    var needIcon = false
    val adListener: InterstitialListenerProxy = InterstitialListenerProxy(this)

    override fun onSuccess(adSourceData: BaseAdSourceData) {
        val data = adSourceData as InterstitialAdSourceData
        val adType = data.adType
        val successEventParams = HashMap<String, Any>().apply {
            MapParamUtils.putParams(adType, this, "ad_type", 0, "ad_space_id")
            put("show_icon", data.targetIcon)
            put("ad_space_id", data.spaceId)
        }
        BiReporter.logEvent("ad_get_success", successEventParams)

        // Invalid data ends the load with errorType 4 and adType fixed at 1, and leaves any
        // previously stored adSourceData in place.
        if (!data.isAdSourceLegal()) {
            loading = false
            adListener.onAdFailedToLoad(1,
                4,
                "Not ad source from request.",
                0)
            return
        }

        SdkLogger.logDebug(data.toString())
        // Runs on Main so flag updates and listener callbacks happen there, while the blocking
        // waits are moved to IO below.
        GlobalScope.launch(Dispatchers.Main) {
            // Without an application context, nothing is downloaded and no callback is sent.
            val context = SdkConfig.appContext ?: return@launch
            try {
                // All four images are submitted before any wait, so Glide can download them at the
                // same time.
                val closeBtnFuture = Glide.with(context)
                        .downloadOnly().load(data.adCloseButtonImgUrl).submit()
                val downloadBtnFuture = Glide.with(context)
                        .downloadOnly().load(data.adDownloadButtonImgUrl).submit()
                val moreAppBtnFuture = Glide.with(context)
                        .downloadOnly().load(data.adMoreGamesButtonImgUrl).submit()
                val adBgFuture = Glide.with(context)
                        .downloadOnly().load(data.adBoxFrameImgUrl).submit()

                // Type 2 skips the display source download; every other type starts it, but only
                // types 1 and 3 wait for its result.
                val adSourceFuture = if (data.displayType != 2) {
                    Glide.with(context)
                            .downloadOnly().load(data.displaySource).submit()
                } else null
                // Future.get blocks until each download ends, so the waits run on IO; a failed
                // download throws from get and reaches the catch below.
                val isSuccess = withContext(Dispatchers.IO) {
                    // The && chain short-circuits, so a null image returns false without waiting
                    // on the later futures.
                    if (closeBtnFuture.get() != null
                            && downloadBtnFuture.get() != null
                            && moreAppBtnFuture.get() != null
                            && adBgFuture.get() != null) {
                        // display types 1 and 3 need the downloaded source, type 5 needs the cached file
                        when (data.displayType) {
                            1, 3 -> {
                                return@withContext adSourceFuture?.get() != null
                            }
                            // Type 5 counts as loaded only once DownloadCache holds the source
                            // file, downloading it when it is not there yet. Any type other than
                            // 1, 3 or 5 succeeds on the four images alone.
                            5 -> {
                                return@withContext DownloadCache.getCachedFile(data.displaySource) != null
                            }
                        }
                        // Example: displayType 2 or 4 with all four images present returns true
                        // here.
                        return@withContext true
                    }
                    return@withContext false
                }

                // Cleared before notifying, so a listener may call loadAd again from inside the
                // callback.
                loading = false
                if (isSuccess) {
                    this@InterstitialAdManager2.adSourceData = data
                    adListener.onAdLoaded(data)
                } else {
                    // Reports the ad's own adType, unlike the earlier failure paths, which report
                    // 1.
                    adListener.onAdFailedToLoad(data.adType,
                        7,
                        "loading ad source failure.",
                        0)
                }
            } catch (e: Throwable) {
                // Exceptions thrown by get are reported the same way as a missing image.
                loading = false
                adListener.onAdFailedToLoad(data.adType,
                    7,
                    "loading ad source failure.",
                    0)
            }
        }
    }

    /**
     * Each accepted call starts one network request; a call while one is pending fails at once
     * with errorType 5 and leaves the pending request running.
     */
    fun loadAd(needIcon: Boolean) {
        if (loading) {
            SdkLogger.logDebug("InterstitialAd is loading.Call load action is ignored.")
            adListener.onAdFailedToLoad(1,
                5,
                "InterstitialAd is loading.Call load action is ignored.",
                0)
            return
        }
        loading = true
        this.needIcon = needIcon
        val eventParams = HashMap<String, Any>()
        MapParamUtils.putParams(1, eventParams, "ad_type", 0, "ad_space_id")
        MapParamUtils.putParams(if (needIcon) 1 else 0, eventParams, "need_icon", 0, "ad_space_id")
        BiReporter.logEvent("ad_get", eventParams)
        CrossPromotionApi.requestAd(
            1, needIcon, 0,
            InterstitialAdSourceCallback(this)
        )
    }

    /**
     * Error code 1 is passed on as errorType 1 and keeps any stored ad; any other code discards
     * adSourceData and is reported as errorType 4.
     */
    override fun onError(adType: Int, errorCode: Int, msg: String) {
        loading = false
        if (errorCode == 1) {
            adListener.onAdFailedToLoad(1,
                1,
                msg,
                0)
        } else {
            adSourceData = null
            adListener.onAdFailedToLoad(1,
                4,
                msg,
                0)
        }
        // Logged after the listener is notified, and it carries the raw errorCode, not the mapped
        // errorType.
        val errorEventParams = HashMap<String, Any>()
        MapParamUtils.putParams(1, errorEventParams, "ad_type", errorCode, "error_code")
        errorEventParams["error_msg"] = msg
        errorEventParams["ad_space_id"] = 0
        BiReporter.logEvent("ad_get_fail", errorEventParams)
    }
}
