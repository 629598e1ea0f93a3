/*
 * Shows AdMob preloaded rewarded ads and relays their show, dismiss, reward and revenue events to
 * the listeners set on this manager. showRewardedAd polls a preloaded ad for the unit id, attaches
 * a per-unit cached FullScreenContentListener and a revenue listener, logs the play request and
 * shows the ad. While the ad is on screen, currentAdData is non-null. handleGameActivityOnResume
 * uses that to schedule a close event 2 seconds later. The dismiss handler and that task then race
 * through closeEventScheduledFutureMap so that only one close reaches the show listener.
 */
package com.wellevex.ad.platform.admob.manager.preloading

import android.app.Activity
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.AdValueData
import com.wellevex.ad.bean.Mediation
import com.wellevex.ad.bean.WellevexAdError
import com.wellevex.ad.bean.WellevexRewardItem
import com.wellevex.ad.listener.OnAdPaidEventListener
import com.wellevex.ad.listener.OnRewardedAdShowListener
import com.wellevex.ad.log.BIDataUtils
import com.wellevex.ad.log.LogEventManger
import com.wellevex.ad.log.bi.BILogTrack
import com.wellevex.ad.platform.admob.manager.FullScreenContentListener
import com.wellevex.ad.platform.admob.utils.TransUtils
import com.wellevex.ad.utils.AdSessionIDManager
import com.wellevex.ad.utils.AnrUtils
import com.wellevex.ad.utils.LogUtils
import com.wellevex.ad.utils.ThreadHelper
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class AdPreloadingRewardedManager {

    private val tag = "Admob Preloading-Reward,"

    /**
     * Holds the pending close task per ad unit id, created lazily by handleGameActivityOnResume.
     * Whichever of the task or a real dismiss removes the entry first owns the close event.
     */
    internal var closeEventScheduledFutureMap: ConcurrentHashMap<String, ScheduledFuture<*>?>? = null

    /**
     * 记录当前广告信息
     */
    internal var currentAdData: AdData? = null

    private val adTypeInBI = BIDataUtils.getAdType(2)

    /**
     * Each cached listener is built around the adShowListener current at its creation, so the map
     * must be cleared whenever that listener is replaced.
     */
    private val adShowListenerMap = ConcurrentHashMap<String, FullScreenContentListener<RewardedAd>>()

    /**
     * Kept weak so a finished activity is not held alive by the ad callbacks.
     */
    private var showActivityRef: WeakReference<Activity>? = null

    /**
     * 广告展示回调
     */
    private var adShowListener: OnRewardedAdShowListener? = null

    fun setRewardedAdShowListener(showListener: OnRewardedAdShowListener) {
        this.adShowListener = showListener
        // Drops listeners that still wrap the previous show listener. The next showRewardedAd per
        // unit then builds a fresh one.
        adShowListenerMap.clear()
    }

    /**
     * 广告收益回调
     */
    private var adPaidEventListener: OnAdPaidEventListener? = null

    fun setOnPaidEventListener(listener: OnAdPaidEventListener) {
        this.adPaidEventListener = listener
    }

    /**
     * 展示广告
     */
    fun showRewardedAd(activity: Activity, adUnitId: String?) {
        LogUtils.d("$tag showRewardedAd, $adUnitId")

        // Both failure paths report error code 2 with a placeholder AdData flagged as preloading,
        // so callers get a failure callback instead of silence.
        if (adUnitId.isNullOrBlank()) {
            val error = WellevexAdError(
                2,
                "adUnitId is null."
            )
            val adData =  AdData("","").apply {
                currentAdapterResponseInfo = TransUtils.transResponseInfo(
                    null,
                    null,
                    true
                )
                isPreloading = true
            }
            adShowListener?.onAdFailedToShowFullScreenContent(adData, error)
            return
        }

        // A null result means no preloaded ad is available for this unit yet.
        val ad = RewardedAd.pollAd(activity, adUnitId)
        if (ad == null) {
            val error = WellevexAdError(
                2,
                "Not ready."
            )

            val adData =  AdData(adUnitId,"").apply {
                currentAdapterResponseInfo = TransUtils.transResponseInfo(
                    null,
                    null,
                    true
                )
                isPreloading = true
            }
            adShowListener?.onAdFailedToShowFullScreenContent(adData, error)
            return
        }

        //获取缓存的展示回调对象，没有则创建
        var listener = adShowListenerMap[adUnitId]
        if (listener == null){
            listener = object :
                FullScreenContentListener<RewardedAd>(adShowListener) {
                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    // Marks the ad as on screen. handleGameActivityOnResume only schedules a close
                    // while this is set.
                    currentAdData = adData
                    // If the activity has been collected, the ANR info update is skipped, but the
                    // show callback above has already gone out.
                    val shownActivity = showActivityRef?.get() ?: return
                    AnrUtils.updateAdCurrentInfo(
                        shownActivity,
                        Mediation.ADMOB.label,
                        adData.mediationAdapterClassName,
                        "rewarded_video",
                        adData.responseId,)
                }

                override fun onAdDismissedFullScreenContent() {
                    // A null value here means handleGameActivityOnResume already took over the
                    // close. Example: a resume at t=0 schedules the task for t=2s. A dismiss at
                    // t=1s finds the task pending, cancels it and sends the normal close. A
                    // dismiss at t=3s finds the entry gone and returns, so the close is not sent
                    // twice.
                    if (currentAdData == null) {
                        val future = closeEventScheduledFutureMap?.remove(adUnitId)
                        if (future != null && !future.isDone) {
                            // 有定时任务，且定时任务还没执行，取消定时任务，使用正常的回调
                            LogUtils.e(
                                "$tag \u6709\u5b9a\u65f6\u4efb\u52a1\uff0c\u4e14\u5b9a\u65f6\u4efb\u52a1\u8fd8\u6ca1\u6267\u884c\uff0c\u53d6\u6d88\u5b9a\u65f6\u4efb\u52a1\uff0c\u4f7f\u7528\u6b63\u5e38\u7684\u56de\u8c03",
                            )
                            future.cancel(true)
                            closeEventScheduledFutureMap?.remove(adUnitId)
                        } else {
                            LogUtils.e(
                                "$tag sdk had callback the onAdDismissedFullScreenContent event, dismiss the admob event.",
                            )
                            return
                        }
                    }
                    // Cleared so a later resume does not schedule a second close for this ad.
                    currentAdData = null
                    LogUtils.d(
                        "$tag \u6b63\u5e38\u56de\u8c03onAdDismissedFullScreenContent\u4e8b\u4ef6",
                    )
                    super.onAdDismissedFullScreenContent()
                }
            }
            adShowListenerMap[adUnitId] = listener
        }

        // A new exposure id per show ties the response info and the BI play request to this
        // impression.
        val adExposureId = AdSessionIDManager.generateAndSaveAdSessionID(adUnitId)
        val adData = AdData(adUnitId, ad.responseInfo.mediationAdapterClassName ?: "", TransUtils.transResponseInfo(ad.responseInfo, adExposureId, true), ad.responseInfo.responseId?: "")
        adData.isPreloading = true
        // Refreshes the cached listener with this show's ad and data, since the listener outlives
        // a single ad.
        listener.updateAdData(ad, adData)
        showActivityRef = WeakReference(activity)
        ad.fullScreenContentCallback = listener
        // 广告收益监听
        ad.onPaidEventListener = OnPaidEventListener { adValue ->
            val currencyCode: String = adValue.currencyCode
            val valueMicros: Long = adValue.valueMicros
            val precisionType: Int = adValue.precisionType

            val adValueData = AdValueData("admob", currencyCode, valueMicros, precisionType, "rewarded_video")
            LogEventManger.logFirebasePAMAdValue(2, adValueData)
            adValueData.adUnitName = adUnitId
            adValueData.formatLabel = "REWARDED"
            adValueData.adSource = adData.mediationAdapterClassName
            LogEventManger.logAdValue(adValueData)

            adPaidEventListener?.onPaidEvent(2, adData, adValueData)
        }
        // AdPlayRequest
        BILogTrack.log("sdk_adplayrequest", BIDataUtils.getAdPlayRequest(adTypeInBI, adData, adExposureId))

        ad.show(activity) {
            // Converts the SDK reward's type and amount into the SDK-neutral reward item.
            adShowListener?.onUserEarnedReward(adData, WellevexRewardItem(it.type, it.amount))
        }
    }

    /**
     * 广告展示中回到游戏时，若2秒内仍没有close回调，则补发close回调
     */
    fun handleGameActivityOnResume() {
        LogUtils.d("$tag handleGameActivityOnResume")
        if (currentAdData != null) {
            LogUtils.e(
                "$tag \u5f00\u542f\u5b9a\u65f6\u4efb\u52a1\uff0c\u5982\u679c2\u79d2\u8fd8\u6ca1\u6709\u53d1\u653eclose\u56de\u8c03\uff0c\u5219\u8865\u53d1close\u56de\u8c03",
            )
            // Copies the shown ad's data with isSdkReissueEvent set, so the show listener can tell
            // a reissued close from a real one.
            val adData = AdData(currentAdData?.adUnitId, currentAdData?.mediationAdapterClassName, currentAdData?.currentAdapterResponseInfo).apply {
                isSdkReissueEvent = true
                responseId = currentAdData?.responseId ?: ""
            }
            // Clearing this first sends a real dismiss arriving later down the check path in
            // onAdDismissedFullScreenContent.
            currentAdData = null

            ThreadHelper.schedule(2000, TimeUnit.MILLISECONDS) {
                // Removing the entry claims the close; if a real dismiss removed it first, this
                // task sends nothing.
                if (closeEventScheduledFutureMap?.remove(adData.adUnitId) == null) return@schedule
                LogUtils.e(
                    "$tag Admob\u6ca1\u6709\u53d1\u653eclose\u56de\u8c03\uff0c\u8865\u53d1close\u56de\u8c03.",
                )
                adShowListener?.onAdDismissedFullScreenContent(adData)
            }?.apply {
                // The map is created only on the first scheduled close. The future is stored under
                // the same unit id the task and the dismiss handler remove.
                if (closeEventScheduledFutureMap == null) {
                    closeEventScheduledFutureMap = ConcurrentHashMap()
                }
                closeEventScheduledFutureMap?.put(adData.adUnitId, this)
            }
        }
    }
}
