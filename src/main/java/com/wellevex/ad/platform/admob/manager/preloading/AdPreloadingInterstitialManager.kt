/*
 * Shows AdMob preloaded interstitials by ad unit id and reports failures, shows, dismissals and
 * paid events to listeners set from outside. showInterstitialAd takes a ready ad from the preload
 * pool, fills an AdData, and attaches a per-unit FullScreenContentListener that is created once
 * and refreshed on each show. The showed callback stores currentAdData, and
 * handleGameActivityOnResume reads it when the host activity resumes. If no dismissal arrives
 * within 2000 ms of that resume, a scheduled task sends a reissued close. The real dismiss
 * callback and that task share closeEventScheduledFutureMap, so only one close reaches the
 * listener.
 */
package com.wellevex.ad.platform.admob.manager.preloading

import android.app.Activity
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.AdValueData
import com.wellevex.ad.bean.Mediation
import com.wellevex.ad.bean.WellevexAdError
import com.wellevex.ad.listener.OnAdPaidEventListener
import com.wellevex.ad.listener.OnInterstitialAdListener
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

/**
 *     插屏广告的处理器
 */
class AdPreloadingInterstitialManager {
    val tag = "Admob Preloading-Interstitial,"

    // 广告关闭回调的监听器
    private var onAdListener: OnInterstitialAdListener? = null

    // 广告关闭回调的监听器，防止重复创建对象
    private val adShowListenerMap = ConcurrentHashMap<String, FullScreenContentListener<InterstitialAd>>()

    // 每个广告位最近一次调起展示的 activity
    private val adShowActivityMap = ConcurrentHashMap<String, WeakReference<Activity>>()
    private var onAdPaidEventListener: OnAdPaidEventListener? = null

    // AD 类型
    private val adTypeInBI = BIDataUtils.getAdType(1)

    //记录倒计时，如果广告OnResume2s内没有回调关闭事件，则补发
    var closeEventScheduledFutureMap: ConcurrentHashMap<String, ScheduledFuture<*>>? = null

    //在全屏页面展示，缓存调起activity onResume时的 广告信息
    var currentAdData: AdData? = null

    //广告关闭回调的设置
    fun setInterstitialAdShowListener(interstitialAdListener: OnInterstitialAdListener) {
        // The cached listeners were built with the previous onAdListener in their constructor, so
        // they are cleared to make the next show build new ones with this listener.
        onAdListener = interstitialAdListener
        adShowListenerMap.clear()
    }

    fun setOnPaidEventListener(listener: OnAdPaidEventListener) {
        onAdPaidEventListener = listener
    }

    /**
     * A blank id or an empty pool ends in onAdFailedToShowFullScreenContent with error code 2 and
     * a preloading AdData, and nothing is shown.
     */
    fun showInterstitialAd(activity: Activity, adUnitId: String?) {
        LogUtils.d("$tag showInterstitialAd, $adUnitId")
        if (adUnitId.isNullOrBlank()) {
            val dspAdError = WellevexAdError(2, "adUnitId is null.")
            val data = AdData("", "")
            data.currentAdapterResponseInfo = TransUtils.transResponseInfo(null, null, true)
            data.isPreloading = true
            onAdListener?.onAdFailedToShowFullScreenContent(data, dspAdError)
            return
        }

        // pollAd takes a preloaded ad for this unit, and null means none is ready yet.
        val ad = InterstitialAd.pollAd(activity, adUnitId)
        if (ad == null) {
            val dspAdError = WellevexAdError(2, "Not ready.")
            val data = AdData(adUnitId, "")
            data.currentAdapterResponseInfo = TransUtils.transResponseInfo(null, null, true)
            data.isPreloading = true
            onAdListener?.onAdFailedToShowFullScreenContent(data, dspAdError)
            return
        }

        // The weak reference is overwritten on every show, so the showed callback tags the latest
        // activity and does not keep a finished one alive.
        adShowActivityMap[adUnitId] = WeakReference(activity)
        //若无缓存则创建并缓存
        var adShowListener: FullScreenContentListener<InterstitialAd>? = adShowListenerMap[adUnitId]
        // There is one listener per ad unit id, reused across shows, and updateAdData swaps in the
        // current ad and data before each show.
        if (adShowListener == null) {
            adShowListener = object : FullScreenContentListener<InterstitialAd>(onAdListener) {
                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    // A non-null currentAdData marks an ad as on screen, which lets
                    // handleGameActivityOnResume start the backup close timer.
                    currentAdData = adData
                    adShowActivityMap[adUnitId]?.get()?.let { showActivity ->
                        AnrUtils.updateAdCurrentInfo(showActivity, Mediation.ADMOB.label, adData.mediationAdapterClassName, "interstitial", adData.responseId)
                    }
                }

                override fun onAdDismissedFullScreenContent() {
                    // Null here means onResume already took currentAdData and may have scheduled a
                    // reissue. If no timer exists or it has already run, this close is dropped so
                    // the listener does not get two closes. Otherwise the timer is cancelled and
                    // this real close is forwarded.
                    if (currentAdData == null) {
                        val future = closeEventScheduledFutureMap?.remove(adUnitId)
                        if (future == null || future.isDone) {
                            LogUtils.e("$tag sdk had callback the onAdDismissedFullScreenContent event, dismiss the admob event.")
                            return
                        }
                        LogUtils.e("$tag 有定时任务，且定时任务还没执行，取消定时任务，使用正常的回调")
                        future.cancel(true)
                        closeEventScheduledFutureMap?.remove(adUnitId)
                    }
                    // Clearing this stops a later resume from scheduling a reissue for an ad that
                    // has already closed.
                    currentAdData = null
                    LogUtils.d("$tag 正常回调onAdDismissedFullScreenContent事件")
                    super.onAdDismissedFullScreenContent()
                }
            }
            adShowListenerMap[adUnitId] = adShowListener
        }

        // Each show gets a new session id, which is carried in the response info and the
        // sdk_adplayrequest BI event.
        val adSessionID = AdSessionIDManager.generateAndSaveAdSessionID(adUnitId)
        val mediationAdapterClassName = ad.responseInfo.mediationAdapterClassName ?: ""
        val responseId = ad.responseInfo.responseId ?: ""
        val currentAdapterResponseInfo = TransUtils.transResponseInfo(ad.responseInfo, adSessionID, true)
        val data = AdData(adUnitId, mediationAdapterClassName, currentAdapterResponseInfo, responseId)
        data.isPreloading = true
        // 先更新，后设置回调
        adShowListener.updateAdData(ad, data)
        ad.fullScreenContentCallback = adShowListener
        // Each paid event goes to Firebase, to the service log with unit and adapter names added,
        // and to the publisher listener with the same AdData used for the show.
        ad.onPaidEventListener =
            OnPaidEventListener { adValue ->
                val adValueData = AdValueData("admob", adValue.currencyCode, adValue.valueMicros, adValue.precisionType, "interstitial")
                // Firebase -> 记录广告收益
                LogEventManger.logFirebasePAMAdValue(1, adValueData)
                // services -> 记录广告收益
                adValueData.adUnitName = adUnitId
                adValueData.formatLabel = "INTER"
                adValueData.adSource = data.mediationAdapterClassName
                LogEventManger.logAdValue(adValueData)

                // Publish -> 记录广告收益
                onAdPaidEventListener?.onPaidEvent(1, data, adValueData)
            }

        // 打点
        BILogTrack.log("sdk_adplayrequest", BIDataUtils.getAdPlayRequest(adTypeInBI, data, adSessionID))

        // 展示广告
        ad.show(activity)
    }

    /**
     * This needs to be called from the host activity's onResume. It only does anything after an ad
     * was shown and before its dismissal was handled.
     */
    fun handleGameActivityOnResume() {
        LogUtils.d("$tag handleGameActivityOnResume")
        //调起页面的情况，发送定时任务，如果2s内，没有收到onAdDismissedFullScreenContent的回调，补发
        if (currentAdData != null) {
            LogUtils.e("$tag 开启定时任务，如果2秒还没有发放close回调，则补发close回调")
            // A copy flagged isSdkReissueEvent is used, so the listener can tell a reissued close
            // from a real SDK close.
            val data = AdData(currentAdData?.adUnitId, currentAdData?.mediationAdapterClassName, currentAdData?.currentAdapterResponseInfo)
            data.isSdkReissueEvent = true
            data.responseId = currentAdData?.responseId ?: ""
            data.isPreloading = true
            // Clearing currentAdData sends the later real dismiss into the timer check branch
            // above.
            currentAdData = null
            val schedule = ThreadHelper.schedule(2000, TimeUnit.MILLISECONDS) {
                // Removing the entry claims the close, so a late SDK close finds no timer and is
                // dropped; if a real dismiss removed it first, this task sends nothing.
                if (closeEventScheduledFutureMap?.remove(data.adUnitId) == null) return@schedule
                LogUtils.e("$tag Admob没有发放close回调，补发close回调.")
                onAdListener?.onAdDismissedFullScreenContent(data)
            }
            // The map is created on the first scheduled task and keyed by ad unit id, so a newer
            // timer for the same unit replaces the stored one.
            if (schedule != null) {
                //将定时任务保存起来。
                if (closeEventScheduledFutureMap == null) {
                    closeEventScheduledFutureMap = ConcurrentHashMap<String, ScheduledFuture<*>>()
                }
                closeEventScheduledFutureMap?.put(data.adUnitId, schedule)
            }
        }
    }
}
