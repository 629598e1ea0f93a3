/*
 * Loads, holds and shows Google Mobile Ads interstitial ads, keyed by ad unit id, and reloads them
 * after a failed load, a failed show, expiry or dismissal. State is spread over several concurrent
 * maps: adLoadingMap marks loads in flight, adMap holds ads ready to show, and shownAdMap holds
 * the ad handed to show(). Failed loads and failed shows go through scheduledLoadAd, which posts a
 * retry runnable, and a successful load cancels that retry. setInterstitialAdListener must be
 * called before loadInterstitialAd, or nothing loads. handleGameActivityOnResume stands in for a
 * missing dismiss callback after two seconds, and the show listener then drops the later dismiss
 * event from the ads SDK.
 */
package com.wellevex.ad.sdk.impl.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.wellevex.ad.bean.AdData
import com.wellevex.ad.config.AdConfig
import com.wellevex.ad.listener.OnAdPaidEventListener
import com.wellevex.ad.listener.OnInterstitialAdListener
import com.wellevex.ad.log.LogEventManger
import com.wellevex.ad.sdk.FullScreenContentListener
import com.wellevex.ad.sdk.manager.IInterstitialAdManager
import com.wellevex.ad.utils.LogUtils
import com.wellevex.ad.utils.ThreadHelper
import com.wellevex.common.utils.ScheduledRunnable
import com.wellevex.common.utils.TimerManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class InterstitialAdManager : IInterstitialAdManager {
    private val tag = "InterstitialAdManager"

    /**
     * Receives load, show and dismiss events. While it is null, loadInterstitialAd logs an error
     * and returns.
     */
    private var onAdListener: OnInterstitialAdListener? = null
    /**
     * One load listener per unit, built on the first load with the onAdListener value current at
     * that time and reused for every later load of that unit.
     */
    private val adLoadListenerMap = ConcurrentHashMap<String, InterstitialAdLoadListener>()
    private val adShowListenerMap = ConcurrentHashMap<String, FullScreenContentListener>()
    private val adMap = ConcurrentHashMap<String, InterstitialAd>()
    /**
     * Holds the exact ad instance passed to show(), so dismiss handling can call adMap.remove(key,
     * value) and leave alone a newer ad loaded under the same id.
     */
    private val shownAdMap = ConcurrentHashMap<String, InterstitialAd>()
    /**
     * Set true when a load starts and false on success or failure. Keys are never removed, so any
     * unit that ever started loading keeps an entry.
     */
    private val adLoadingMap = ConcurrentHashMap<String, Boolean>()
    /**
     * Futures of pending retries from scheduledLoadAd. A new load request or a successful load
     * cancels them.
     */
    private var scheduledAutoAdReloadMap = ConcurrentHashMap<String, ScheduledFuture<*>?>()
    /**
     * Retry runnable per unit, reused by consecutive failures until a load succeeds and removes
     * it.
     */
    private var scheduledRunnableReloadMap = ConcurrentHashMap<String, ScheduledRunnable>()

    private var onAdPaidEventListener: OnAdPaidEventListener? = null

    /**
     * Context from the latest loadInterstitialAd call, even a rejected one. Retries, expiry
     * reloads and auto-preload use it.
     */
    private var mContext: Context? = null


    /**
     * Expiry reload futures per unit, created lazily on the first successful load with expiry
     * scheduling enabled.
     */
    private var scheduledFutureMap: ConcurrentHashMap<String, ScheduledFuture<*>?>? = null

    /**
     * One field shared by all units. It is set when an ad reports it has shown and cleared when
     * its dismissal is handled. handleGameActivityOnResume treats a non-null value as a dismiss
     * callback that has not arrived yet.
     */
    private var currentAdData: AdData? = null

    /**
     * Futures of the reissued dismiss callbacks, keyed by ad unit id and created lazily.
     */
    private var closeEventScheduledFutureMap: ConcurrentHashMap<String, ScheduledFuture<*>?>? = null

    override fun setInterstitialAdListener(loadListener: OnInterstitialAdListener) {
        this.onAdListener = loadListener
    }

    override fun setOnPaidEventListener(onAdPaidEventListener: OnAdPaidEventListener) {
        this.onAdPaidEventListener = onAdPaidEventListener
    }

    override fun loadInterstitialAd(context: Context, adUnitIds: List<String>?) {
        this.mContext = context
        if (adUnitIds.isNullOrEmpty()) {
            LogUtils.e("AdUnitIds is null or empty.")
            return
        }

        if (onAdListener == null) {
            LogUtils.e("加载广告前，请先设置广告事件监听。")
            return
        }

        // A pending retry is cancelled before each load so it cannot fire a second request on top
        // of this one.
        for (adUnitId in adUnitIds) {
            if (scheduledAutoAdReloadMap.containsKey(adUnitId)) {
                LogUtils.d("$tag, call loadInterstitialAd, remove the autoReload future [$adUnitId]")
                val future = scheduledAutoAdReloadMap.remove(adUnitId)
                if (future != null && !future.isDone) {
                    future.cancel(true)
                }
            }
            loadAd(context, adUnitId)
        }
    }


    /**
     * Starts one load unless the id is blank, an ad for it is already held, or a load for it is in
     * flight.
     */
    private fun loadAd(context: Context, adUnitId: String) {
        LogUtils.d("Load interstitial ad, adUnitId = $adUnitId")

        if (adUnitId.isBlank()) {
            LogUtils.e("Ignore, the interstitial adUnitId is blank.")
            return
        }

        if (adMap.containsKey(adUnitId)) {
            LogUtils.e("Ignore load interstitial ad[$adUnitId], had loaded.")
            return
        }

        if (adLoadingMap[adUnitId] == true) {
            LogUtils.e("Ignore, the interstitial ad[$adUnitId] is loading.")
            return
        }

        var adLoadListener: InterstitialAdLoadListener? = adLoadListenerMap[adUnitId]
        if (adLoadListener == null) {
            adLoadListener = object : InterstitialAdLoadListener(adUnitId, onAdListener) {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    super.onAdLoaded(interstitialAd)
                    // Success ends any retry sequence: the retry future is cancelled and the
                    // runnable dropped, so the next failure builds a fresh runnable.
                    if (scheduledAutoAdReloadMap.containsKey(adUnitId)) {
                        LogUtils.d("$tag, adLoad success, remove the autoReload future [$adUnitId]")
                        val future = scheduledAutoAdReloadMap.remove(adUnitId)
                        if (future != null && !future.isDone) {
                            future.cancel(true)
                        }
                    }
                    if (scheduledRunnableReloadMap.containsKey(adUnitId)) {
                        LogUtils.d("$tag, adLoad success, remove the scheduledRunnable [$adUnitId]")
                        scheduledRunnableReloadMap.remove(adUnitId)
                    }
                    adMap[adUnitId] = interstitialAd
                    adLoadingMap[adUnitId] = false

                    //开启定时任务，定时加载广告
                    if (AdConfig.getInstance().isEnableAdExpiredScheduled) {
                        LogUtils.d(
                            "InterstitialAd, Start the scheduled, expiredTime = "
                                    + AdConfig.getInstance().expiredTime
                                    + ", timeUnit = " + AdConfig.getInstance().expiredTimeUnit
                        )

                        val future = ThreadHelper.schedule(
                            AdConfig.getInstance().expiredTime,
                            AdConfig.getInstance().expiredTimeUnit
                        ) {
                            LogUtils.e("The Interstitial Ad is expired. adUnitId = $adUnitId, auto to reload the ad.")
                            adMap.remove(adUnitId)
                            loadAd(context, adUnitId)
                            scheduledFutureMap?.remove(adUnitId)
                        }

                        if (scheduledFutureMap == null) {
                            scheduledFutureMap = ConcurrentHashMap()
                        }
                        // A null future from ThreadHelper.schedule is not stored.
                        if (future != null) {
                            scheduledFutureMap?.put(adUnitId, future)
                        }
                    }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    // The flag is cleared before the retry is scheduled. Otherwise the retry's
                    // loadAd would see a load in flight and return.
                    adLoadingMap[adUnitId] = false
                    //开启定时重试加载ad
                    scheduledLoadAd(adUnitId)
                }
            }
            adLoadListenerMap[adUnitId] = adLoadListener
        }

        //设置为正在加载广告
        adLoadingMap[adUnitId] = true;
        //正式开始广告加载
        val finalAdLoadListener: InterstitialAdLoadListener = adLoadListener
        ThreadHelper.postUIThread {
            InterstitialAd.load(context, adUnitId, AdRequest.Builder().build(), finalAdLoadListener)
        }
    }


    /**
     * Returns true while an ad is held, and for any unit that has ever started loading, because
     * adLoadingMap keys stay after loading ends.
     */
    fun isInterstitialAdUnitId(adUnitId: String?): Boolean {
        if (adUnitId == null) return false
        return adMap.containsKey(adUnitId) || adLoadingMap.containsKey(adUnitId)
    }

    /**
     * Status codes: 1 means an ad is held, 3 means a load is in flight, and 2 covers everything
     * else, null included. Example: a unit whose last load failed has adLoadingMap false and no
     * ad, so it returns 2.
     */
    override fun getAdLoadedStatus(adUnitId: String?): Int {
        if (adUnitId == null) return 2
        if (adMap.containsKey(adUnitId)) {
            return 1
        } else if (adLoadingMap[adUnitId] == true) {
            return 3
        }
        return 2
    }


    override fun showInterstitialAd(activity: Activity, adUnitId: String?) {
        LogUtils.d("Call showInterstitialAd, $adUnitId")

        // A blank id or a missing ad is reported through onAdListener with error code 2 instead of
        // throwing.
        if (adUnitId.isNullOrBlank()) {
            val adError = AdError(2, "adUnitId is null.", "")
            onAdListener?.onAdFailedToShowFullScreenContent(AdData(), adError)
            return
        }

        val ad = adMap[adUnitId]
        if (ad == null) {
            val adError = AdError(2, "Not ready.", "")
            onAdListener?.onAdFailedToShowFullScreenContent(AdData(adUnitId, ""), adError)
            return
        }

        // The ad is about to show, so its expiry reload is cancelled.
        val future = scheduledFutureMap?.remove(adUnitId)
        if (future != null && !future.isCancelled) {
            LogUtils.d("Stop the scheduled, adUnitId = $adUnitId, type = InterstitialAd")
            //广告已展示，取消定时加载广告的任务
            future.cancel(true)
        }

        // Show listener cached per unit. updateAdData below refreshes its data on each show.
        var adShowListener: FullScreenContentListener? = adShowListenerMap[adUnitId]
        if (adShowListener == null) {
            adShowListener = object : FullScreenContentListener(onAdListener) {
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    super.onAdFailedToShowFullScreenContent(adError)
                    //广告播放失败，自动重新加载广告
                    scheduledLoadAd(adUnitId)
                }

                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    // Records the showing ad so handleGameActivityOnResume can reissue its
                    // dismissal.
                    currentAdData = adData
                }

                override fun onAdDismissedFullScreenContent() {
                    // A null currentAdData means the resume handler has taken over. If its
                    // two-second task is still pending, the task is cancelled and this event goes
                    // through normally. If no pending task exists, the event is dropped. Example:
                    // resume at 0 s, SDK dismiss at 0.5 s: the task is cancelled and the event
                    // delivered. SDK dismiss at 3 s: the reissued event already fired, so this one
                    // is dropped.
                    var needDropCallback: Boolean = false
                    if (currentAdData == null) {
                        val future = closeEventScheduledFutureMap?.get(adUnitId)
                        if (future != null && !future.isDone) {
                            LogUtils.e("有定时任务，且定时任务还没执行，取消定时任务，使用正常的回调")
                            future.cancel(true)
                            closeEventScheduledFutureMap?.remove(adUnitId)
                        } else {
                            needDropCallback = true
                        }
                    }

                    if (needDropCallback) {
                        LogUtils.e("$tag, sdk had callback the onAdDismissedFullScreenContent event, dismiss the admob event.")
                        return
                    }

                    currentAdData = null

                    LogUtils.d("$tag, 正常回调onAdDismissedFullScreenContent事件")
                    super.onAdDismissedFullScreenContent()
                    // Removes only the instance that was shown, so an ad loaded since then stays
                    // in adMap.
                    shownAdMap.remove(adUnitId)?.let { adMap.remove(adUnitId, it) }
                    LogUtils.d(
                        tag + ", The interstitialAd has closed. The autoPreloadNextAd config is "
                                + AdConfig.getInstance().isAutoPreLoadNextAd
                    )
                    if (AdConfig.getInstance().isAutoPreLoadNextAd && mContext != null) {
                        LogUtils.d("Auto to load next interstitialAd.")
                        loadAd(mContext!!, adUnitId)
                    }
                }
            }
            adShowListenerMap[adUnitId] = adShowListener
        }
        // A null mediation adapter class name becomes an empty string.
        val adData = AdData(
            adUnitId, ad.responseInfo.mediationAdapterClassName?: "", ad.responseInfo
        )
        adShowListener.updateAdData(
            adUnitId,
            adData.mediationAdapterClassName,
            ad.responseInfo,
        )

        // Callbacks are attached before show() so no event from the show is missed.
        ad.fullScreenContentCallback = adShowListener
        // Revenue is logged with ad type 1 and forwarded with the AdData built for this show.
        ad.setOnPaidEventListener { adValue: AdValue ->
            LogEventManger.logFirebasePAMAdValue(1, adValue)
            LogEventManger.logAdValue(adValue)
            if (onAdPaidEventListener != null) {
                onAdPaidEventListener?.onPaidEvent(
                    1,
                    adData,
                    adValue
                )
            }
        }
        // Recorded before show() so dismiss handling can find it. The ad then leaves adMap, and
        // getAdLoadedStatus stops reporting it as loaded.
        shownAdMap[adUnitId] = ad
        ad.show(activity)
        adMap.remove(adUnitId)
    }

    /**
     * 计划任务，加载广告
     */
    private fun scheduledLoadAd(adUnitId: String) {
        // Each call posts the unit's runnable again through TimerManager and stores the new
        // future, overwriting any earlier entry.
        LogUtils.d("$tag, scheduledLoadAd, adUnitId = $adUnitId")
        var scheduledRunnable = scheduledRunnableReloadMap[adUnitId]
        if (scheduledRunnable == null) {
            // Configured with a base time of 2, a multiple of 2 and no practical maximum, in
            // seconds.
            scheduledRunnable = ScheduledRunnable.Builder()
                .setBaseScheduledTime(2f)
                .setScheduledMultiple(2f)
                .setMaxScheduledTime(Long.MAX_VALUE)
                .setTimeUnit(TimeUnit.SECONDS)
                .setRunnable(object : ScheduledRunnable.Runnable {
                    override fun run(scheduledRunnable: ScheduledRunnable) {
                        LogUtils.d("$tag, ScheduledRunnable#run() auto load ad[$adUnitId]")
                        // Without a context nothing can load, so the run only logs.
                        if (mContext != null) {
                            ThreadHelper.postUIThread {
                                loadAd(mContext!!, adUnitId)
                            }
                        } else {
                            LogUtils.e("The mContext is null. Can't load ad[$adUnitId]")
                        }
                    }
                })
                .build()
            scheduledRunnableReloadMap[adUnitId] = scheduledRunnable
        }
        val future = TimerManager.postScheduledRunnable(scheduledRunnable)
        scheduledAutoAdReloadMap[adUnitId] = future
    }

    override fun getLoadedInterstitialAdList(): List<String> {
        // Returns a copy, so later changes to adMap do not affect the caller's list.
        return ArrayList(adMap.keys)
    }

    /**
     * If an ad has shown and its dismissal has not been handled, copies its data with
     * sdkReissueEvent set, clears currentAdData and schedules a dismiss event 2000 ms later. If
     * the SDK's own dismiss arrives first, it cancels that task.
     */
    fun handleGameActivityOnResume() {
        LogUtils.d("$tag, handleGameActivityOnResume")
        if (currentAdData != null) {
            LogUtils.e("$tag, 开启定时任务，如果2秒还没有发放close回调，则补发close回调")
            val adData = AdData(
                currentAdData?.adUnitId,
                currentAdData?.mediationAdapterClassName,
                currentAdData?.responseInfo
            )
            adData.sdkReissueEvent = true
            // Clearing it here is what makes onAdDismissedFullScreenContent look for the pending
            // task instead of delivering directly.
            currentAdData = null

            // Mirrors the normal dismiss path: notify, remove only the shown instance, optionally
            // preload, then forget the future.
            val future = ThreadHelper.schedule(2000L, TimeUnit.MILLISECONDS) {
                LogUtils.e("$tag, Admob没有发放close回调，补发close回调.")
                onAdListener?.onAdDismissedFullScreenContent(adData)
                shownAdMap.remove(adData.adUnitId)?.let { adMap.remove(adData.adUnitId, it) }
                LogUtils.d(
                    tag + ", The interstitialAd has closed. The autoPreloadNextAd config is "
                            + AdConfig.getInstance().isAutoPreLoadNextAd
                )
                if (AdConfig.getInstance().isAutoPreLoadNextAd && mContext != null) {
                    LogUtils.d("Auto to load next rewardedAd.")
                    loadAd(mContext!!, adData.adUnitId)
                }
                closeEventScheduledFutureMap?.remove(adData.adUnitId)
            }
            if (future != null) {
                if (closeEventScheduledFutureMap == null) {
                    closeEventScheduledFutureMap = ConcurrentHashMap<String, ScheduledFuture<*>?>()
                }
                closeEventScheduledFutureMap?.put(adData.adUnitId, future)
            }
        }
    }
}
