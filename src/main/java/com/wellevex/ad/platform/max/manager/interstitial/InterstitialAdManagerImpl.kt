/*
 * Manages AppLovin MAX interstitial ads keyed by unit id: loading, tracking loaded and loading
 * state, showing, and reloading. loadInterstitialAd stores the context and calls loadAd. loadAd
 * reuses or creates a MaxInterstitialAd in adMap, marks the unit as loading and posts the load to
 * the UI thread. The shared maxAdListener then moves successful loads into loadedAdMap, or
 * schedules a retry through scheduledLoadAd on failure. showInterstitialAd takes the entry out of
 * loadedAdMap and shows it. Dismissal is reported either by onAdHidden or by the two-second
 * fallback that handleGameActivityOnResume schedules, and either path may preload the next ad.
 */
package com.wellevex.ad.platform.max.manager.interstitial

import android.app.Activity
import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.AdLoadReasonType
import com.wellevex.ad.bean.ErrorCode
import com.wellevex.ad.bean.WellevexAdError
import com.wellevex.ad.bean.Mediation
import com.wellevex.ad.config.AdConfig
import com.wellevex.ad.listener.OnAdPaidEventListener
import com.wellevex.ad.listener.OnInterstitialAdListener
import com.wellevex.ad.log.BIDataUtils
import com.wellevex.ad.log.LogEventManger
import com.wellevex.ad.log.bi.BILogTrack
import com.wellevex.ad.platform.max.utils.BeanUtils
import com.wellevex.ad.platform.protocol.manager.IInterstitialAdManager
import com.wellevex.ad.utils.AdSessionIDManager
import com.wellevex.ad.utils.AnrUtils
import com.wellevex.ad.utils.LogUtils
import com.wellevex.ad.utils.ThreadHelper
import com.wellevex.common.utils.ScheduledRunnable
import com.wellevex.common.utils.TimerManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class InterstitialAdManagerImpl : IInterstitialAdManager {

    private val tag = "InterstitialAdManager"

    private val adTypeInBI = BIDataUtils.getAdType(1)

    /**
     * One MaxInterstitialAd per unit id. It is reused across loads and is only destroyed and
     * replaced when loadAd runs with reissue set.
     */
    private val adMap: ConcurrentHashMap<String, MaxInterstitialAd> = ConcurrentHashMap()

    /**
     * Holds the last loaded MaxAd per unit. The entry is removed when a show is attempted or when
     * the expiry job finds the ad no longer ready, so presence means loaded and not yet taken for
     * display.
     */
    private val loadedAdMap: ConcurrentHashMap<String, MaxAd> = ConcurrentHashMap()

    /**
     * True from the moment loadAd issues a request until onAdLoaded or onAdLoadFailed resets it.
     * It blocks duplicate loads, and it blocks shows while set.
     */
    private val loadingAdMap = ConcurrentHashMap<String, Boolean>()

    /**
     * Non-null once the expiry job has started, which keeps later loads from scheduling a second
     * job.
     */
    private var adExpiredFuture: ScheduledFuture<*>? = null

    private var context: Context? = null

    private var onAdListener: OnInterstitialAdListener? = null

    private var onAdPaidEventListener: OnAdPaidEventListener? = null

    /**
     * Set in onAdDisplayed and cleared once a dismiss has been reported or handed to the fallback
     * task. Non-null means an ad is on screen with its close still pending.
     */
    private var currentAdData: AdData? = null

    /**
     * True from the showAd call until onAdDisplayed. onAdHidden uses it to still report a close
     * when no display callback arrived.
     */
    private var callShowAd = false

    /**
     * Pending fallback close tasks from handleGameActivityOnResume, keyed by unit id, so
     * onAdHidden can cancel one and report the close itself.
     */
    private var closeEventScheduledFutureMap: MutableMap<String, ScheduledFuture<*>> = ConcurrentHashMap()

    /**
     * Pending retry futures per unit. They are cancelled when the game requests a load or when a
     * load succeeds.
     */
    private var scheduledAutoAdReloadMap: MutableMap<String, ScheduledFuture<*>?> = ConcurrentHashMap()

    /**
     * One ScheduledRunnable per unit, reused across consecutive retries. Success removes it, so
     * the next failure builds a fresh one.
     */
    private var scheduledRunnableReloadMap: MutableMap<String, ScheduledRunnable> = ConcurrentHashMap()

    /**
     * Reason to attach to the next retry, read when the runnable fires rather than when it is
     * built.
     */
    private var scheduledAdLoadReasonType: MutableMap<String, AdLoadReasonType> = ConcurrentHashMap()

    override fun setInterstitialAdListener(listener: OnInterstitialAdListener) {
        this.onAdListener = listener
    }

    override fun setOnPaidEventListener(listener: OnAdPaidEventListener) {
        this.onAdPaidEventListener = listener
    }

    override fun loadInterstitialAd(context: Context, unitIds: List<String>?) {
        if (unitIds.isNullOrEmpty()) {
            LogUtils.d("load interstitial ad failed, the unitIds is null or empty.")
            return
        }
        for (unitId in unitIds) {
            BILogTrack.log(
                "sdk_adrequest",
                BIDataUtils.getGameCallAdRequestData(adTypeInBI, unitId)
            )
            // Only this method sets the context, and every later reload path depends on it. It
            // must be an Activity, because loadAd casts it.
            this.context = context
            // A game-initiated load supersedes any backoff retry still waiting for this unit.
            if (scheduledAutoAdReloadMap.containsKey(unitId)) {
                LogUtils.d("$tag, call loadInterstitialAd, remove the autoReload future [${unitId}]")
                scheduledAutoAdReloadMap.remove(unitId)?.run {
                    if (!isDone) {
                        cancel(true)
                    }
                }
            }
            loadAd(context, unitId, AdLoadReasonType.LOAD_WITH_GAME_CALL)
        }
    }

    @JvmOverloads
    private fun loadAd(
        context: Context,
        unitId: String,
        adLoadReasonType: AdLoadReasonType,
        reissue: Boolean = false
    ) {
        LogUtils.d("Load Interstitial Ad: $unitId")
        // Both guards make repeated calls harmless: a ready ad or an in-flight request means
        // nothing is sent.
        if (isAdReady(unitId)) {
            LogUtils.e("Ignore, the interstitial ad[$unitId] had loaded.")
            return
        }
        if (loadingAdMap[unitId] == true) {
            LogUtils.e("Ignore, the interstitial ad[$unitId] is loading.")
            return
        }
        val ad: MaxInterstitialAd?
        if (adMap.containsKey(unitId)) {
            // The reissue path destroys the old instance and builds a new one. The fallback close
            // path uses it.
            if (reissue) {
                val oldAd = adMap.remove(unitId)
                oldAd?.destroy()
                // Throws ClassCastException if the stored context is not an Activity.
                ad = MaxInterstitialAd(unitId, context as Activity)
                ad.setListener(maxAdListener)
                adMap[unitId] = ad
            } else {
                ad = adMap[unitId]
            }
        } else {
            ad = MaxInterstitialAd(unitId, context as Activity)
            ad.setListener(maxAdListener)
            adMap[unitId] = ad
        }
        // Marked before the UI post, so a second call arriving before the load actually starts is
        // ignored.
        loadingAdMap[unitId] = true
        BILogTrack.log(
            "sdk_adrequestinner",
            BIDataUtils.getAdRequestInnerData(adTypeInBI, unitId, AdSessionIDManager.generateAndSaveAdSessionID(unitId), adLoadReasonType)
        )
        ThreadHelper.postUIThread { ad?.loadAd() }
    }

    override fun showInterstitialAd(context: Activity, unitId: String?) {
        // Removed before any check, so even a rejected show clears the loaded entry for this unit.
        val adData = loadedAdMap.remove(unitId)
        val ad = adMap[unitId]
        // Checks run in order: no instance gives AD_NOT_LOADED, an in-flight request gives
        // AD_LOADING, and an instance that is not ready gives AD_NOT_READY.
        if (ad == null) {
            LogUtils.d("InterstitialAd unitId[${unitId}] is not loaded.")
            onAdListener?.onAdFailedToShowFullScreenContent(AdData(unitId, ""), WellevexAdError(ErrorCode.AD_NOT_LOADED, "UnitId[${unitId}] is not loaded."))
            return
        }
        if (loadingAdMap[unitId] == true) {
            LogUtils.d("InterstitialAd unitId[${unitId}] is loading.")
            onAdListener?.onAdFailedToShowFullScreenContent(AdData(unitId, ""), WellevexAdError(ErrorCode.AD_LOADING, "UnitId[${unitId}] is loading."))
            return
        }
        if (!ad.isReady) {
            LogUtils.d("InterstitialAd unitId[${unitId}] is not ready.")
            onAdListener?.onAdFailedToShowFullScreenContent(AdData(unitId, adData?.networkName ?: ""), WellevexAdError(ErrorCode.AD_NOT_READY, "UnitId[${unitId}] is not ready."))
            return
        }
        ad.setRevenueListener(maxAdRevenueListener)
        // Falls back to a bare AdData when no loaded MaxAd was recorded for this unit.
        val currentAdData = if (adData != null) BeanUtils.getAdData(adData.adUnitId, adData) else AdData(unitId)
        BILogTrack.log(
            "sdk_adplayrequest",
            BIDataUtils.getAdPlayRequest(adTypeInBI, currentAdData, AdSessionIDManager.getAdSessionID(currentAdData.adUnitId))
        )
        // callShowAd is set on the UI thread just before showAd, so it stays true until
        // onAdDisplayed clears it.
        ThreadHelper.postUIThread {
            callShowAd = true
            ad.showAd()
        }
    }

    override fun getLoadedInterstitialAdList(context: Context): List<String> {
        return loadedAdMap.keys.toList()
    }

    /**
     * Returns 1 if loaded, 3 if loading, otherwise 2. Loaded takes precedence over loading.
     */
    override fun getAdLoadedStatus(adUnitId: String?): Int {
        return if (loadedAdMap.containsKey(adUnitId)) {
            1
        } else if (loadingAdMap[adUnitId] == true) {
            3
        } else {
            2
        }
    }

    private val checkAdExpiredJob = Runnable {
        // check the ads
        if (loadedAdMap.isEmpty()) {
            return@Runnable
        }
        // Iterates over a copy of the keys because entries are removed during the loop. An ad
        // whose instance stops reporting ready is dropped and reloaded, and loadAd proceeds
        // because isAdReady is now false.
        for (adUnitId in loadedAdMap.keys.toList()) {
            val isExpired = !isAdReady(adUnitId)
            LogUtils.d("$tag unitId[$adUnitId] check ad expired status. isExpired=$isExpired")
            if (isExpired) {
                LogUtils.d("$tag unitId[$adUnitId] is expired, remove ad and reload ad")
                loadedAdMap.remove(adUnitId)
                this.loadAd(context!!, adUnitId, AdLoadReasonType.AUTO_LOAD_WITH_AD_EXPIRED)
            }
        }
    }

    private val maxAdRevenueListener = MaxAdRevenueListener { ad ->
        LogUtils.d("InterstitialAd#onAdRevenuePaid, revenue = ${ad.revenue}, revenuePrecision = ${ad.revenuePrecision}")
        val adValueData = BeanUtils.getAdValueData(ad, "interstitial")
        LogEventManger.logAdValue(adValueData)
        // Passes the literal 1 as the type, alongside the built value data.
        onAdPaidEventListener?.onPaidEvent(1, BeanUtils.getAdData(ad.adUnitId, ad), adValueData)
    }

    private val maxAdListener = object : MaxAdListener {

        override fun onAdLoaded(ad: MaxAd) {
            val adUnitId = ad.adUnitId ?: ""
            // A blank unit id skips the cleanup but is still stored under the empty key below.
            if (adUnitId.isNotBlank()) {
                if (scheduledAutoAdReloadMap.containsKey(adUnitId)) {
                    LogUtils.d("$tag, adLoad success, remove the autoReload future [${adUnitId}]")
                    scheduledAutoAdReloadMap.remove(adUnitId)?.run {
                        if (!isDone) {
                            cancel(true)
                        }
                    }
                }
                // Dropping the runnable means the next failure starts retrying with a newly built
                // ScheduledRunnable.
                if (scheduledRunnableReloadMap.containsKey(adUnitId)) {
                    LogUtils.d("$tag, adLoad success, remove the scheduledRunnable [${adUnitId}]")
                    scheduledRunnableReloadMap.remove(adUnitId)
                }
            }
            loadedAdMap[adUnitId] = ad
            loadingAdMap[adUnitId] = false
            val adData = BeanUtils.getAdData(ad.adUnitId, ad)
            onAdListener?.onAdLoaded(adData)
            // The first success with the config flag on starts the check, with a 30-second initial
            // delay and a 30-second interval.
            if (AdConfig.getInstance().isEnableAdExpiredScheduled && adExpiredFuture == null) {
                LogUtils.d("$tag, start adExpiredJob.")
                adExpiredFuture = ThreadHelper.scheduleWithFixedDelay(30L, 30L, TimeUnit.SECONDS, checkAdExpiredJob)
            }
            BILogTrack.log(
                "sdk_adloadinner", BIDataUtils.getAdLoadInnerSuccessData(adTypeInBI, adData, AdSessionIDManager.getAdSessionID(adData.realPlacementId))
            )
        }

        override fun onAdDisplayed(ad: MaxAd) {
            val adUnitId = ad.adUnitId
            val adData = BeanUtils.getAdData(adUnitId, ad)
            onAdListener?.onAdShowedFullScreenContent(adData)
            currentAdData = adData
            callShowAd = false
            context?.let {
                AnrUtils.updateAdCurrentInfo(
                    it,
                    Mediation.MAX.label,
                    ad.networkName,
                    "interstitial",
                    ad.creativeId
                )
            }
        }

        override fun onAdHidden(ad: MaxAd) {
            val adUnitId = ad.adUnitId
            // A close is reported when an ad is marked on screen; or when a fallback task exists
            // and has not run, in which case the task is cancelled and the close reported here; or
            // when callShowAd shows onAdDisplayed never fired. Example: resume clears
            // currentAdData and schedules a 2000 ms task. A hide at 1 s cancels the task and
            // reports once here. A hide at 3 s finds the task done and returns, so no duplicate is
            // sent.
            var canDismiss = currentAdData != null // 有currentAdData时直接打出事件
            if (currentAdData != null) {
                // 正常回调
            } else {
                // 特殊回调，查看是否有定时任务，有则取消定时任务，用正常回调
                adUnitId?.run {
                    closeEventScheduledFutureMap[this]?.apply {
                        if (!isDone) {
                            LogUtils.e("$tag 有定时任务，且定时任务还没执行，取消定时任务，使用正常回调")
                            cancel(true)
                            closeEventScheduledFutureMap.remove(adUnitId)
                            canDismiss = true
                        }
                    }
                }
            }

            if (callShowAd) {// 说明onAdDisplay没有被调用
                LogUtils.e("$tag onAdDisplay没有被调用")
                canDismiss = true
            }

            if (!canDismiss) {
                // 不能回到onAdHidden
                LogUtils.e("$tag Max sdk had callback the onAdHidden event, dismiss the max event.")
                return
            }
            currentAdData = null
            LogUtils.d("$tag 正常回到onAdHidden事件")
            onAdListener?.onAdDismissedFullScreenContent(BeanUtils.getAdData(ad.adUnitId, ad))
            // Interstitial ad is hidden. Pre-load the next ad
            LogUtils.d("$tag The Ad has closed. The autoPreloadNextAd config is ${AdConfig.getInstance().isAutoPreLoadNextAd}")
            if (AdConfig.getInstance().isAutoPreLoadNextAd && context != null && adUnitId != null) {
                LogUtils.d("$tag Auto to load next Ad.")
                // Cleared so that the loading guard in loadAd cannot block the preload.
                loadingAdMap[adUnitId] = false
                loadAd(context!!, adUnitId, AdLoadReasonType.AUTO_LOAD_WITH_CLOSE)
            }
        }

        override fun onAdClicked(ad: MaxAd) {
            onAdListener?.onAdClick(BeanUtils.getAdData(ad.adUnitId, ad))
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            // Resets the loading flag before notifying, so a load triggered by the listener is not
            // ignored.
            loadingAdMap[adUnitId] = false
            val adData = BeanUtils.getAdData(adUnitId, adUnitId)
            val wellevexAdError = BeanUtils.getWellevexAdError(error.code, error.message ?: "", error.waterfall)
            onAdListener?.onAdFailedToLoad(adData, wellevexAdError)
            BILogTrack.log(
                "sdk_adloadinner",
                BIDataUtils.getAdLoadInnerFailedData(adTypeInBI, adData, wellevexAdError, AdSessionIDManager.getAdSessionID(adData.realPlacementId))
            )
            // Every failure reposts the unit's shared runnable and stores the new future.
            scheduledLoadAd(adUnitId, AdLoadReasonType.RETRY_WITH_LOAD_FAILED)
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            onAdListener?.onAdFailedToShowFullScreenContent(BeanUtils.getAdData(ad.adUnitId, ad), BeanUtils.getWellevexAdError(error.code, error.message, error.waterfall))
            // The retry's loadAd returns immediately if the instance still reports ready.
            scheduledLoadAd(ad.adUnitId, AdLoadReasonType.RETRY_WITH_SHOW_FAILED)
        }
    }

    /**
     * 游戏activity那边回来，主动回调close事件
     * */
    fun handleGameActivityOnResume() {
        // Copies the on-screen ad's data and clears currentAdData. This makes a later MAX hide go
        // through the special branch of onAdHidden, which can cancel the scheduled task.
        LogUtils.d("$tag handle gameActivity onResume")
        if (currentAdData != null) {
            LogUtils.e("$tag 开启定时任务，如果2秒内没发放close回调，则补发close回调")
            val data = AdData(currentAdData!!.adUnitId, currentAdData!!.mediationAdapterClassName, currentAdData!!.currentAdapterResponseInfo, true)
            data.responseId = currentAdData?.responseId ?: ""
            currentAdData = null
            // After 2000 ms the task reports the close, optionally preloads, and removes its own
            // map entry. If onAdHidden already cancelled it, none of this happens.
            ThreadHelper.schedule(2000, TimeUnit.MILLISECONDS) {
                LogUtils.d("$tag Max没有回调close事件，补发close回调")
                onAdListener?.onAdDismissedFullScreenContent(data)
                LogUtils.d("$tag The Ad has closed. The autoPreloadNextAd config is ${AdConfig.getInstance().isAutoPreLoadNextAd}")
                if (AdConfig.getInstance().isAutoPreLoadNextAd && context != null) {
                    loadingAdMap[data.adUnitId ?: ""] = false
                    // Reissue destroys and recreates the MaxInterstitialAd before loading.
                    loadAd(this.context!!, data.adUnitId ?: "", AdLoadReasonType.AUTO_LOAD_WITH_CLOSE, true)
                    LogUtils.d("$tag Auto to load next Ad.")
                }
                closeEventScheduledFutureMap.remove(data.adUnitId)
            }?.run {
                // Stored under the unit id so that onAdHidden can find and cancel it.
                closeEventScheduledFutureMap[data.adUnitId ?: ""] = this
            }
        }
    }

    private fun scheduledLoadAd(adUnitId: String?, adLoadReasonType: AdLoadReasonType) {
        // Null or blank ids are ignored, so no retry is ever scheduled for them.
        if (adUnitId.isNullOrBlank()) {
            return
        }
        LogUtils.d("$tag, scheduledLoadAd, adUnitId = $adUnitId")
        var scheduledRunnable = scheduledRunnableReloadMap[adUnitId]
        if (scheduledRunnable == null) {
            // Built once per unit with a base time and multiple of 2, in seconds, and
            // Long.MAX_VALUE as the maximum.
            scheduledRunnable = ScheduledRunnable.Builder()
                // 换成2s重试
                .setBaseScheduledTime(2f)
                .setScheduledMultiple(2f)
                .setMaxScheduledTime(Long.MAX_VALUE)
                .setTimeUnit(TimeUnit.SECONDS)
                .setRunnable(object : ScheduledRunnable.Runnable {
                    override fun run(runnable: ScheduledRunnable) {
                        LogUtils.d("$tag, ScheduledRunnable#run() auto load ad[$adUnitId]")
                        if (context != null) {
                            ThreadHelper.postUIThread {
                                // The reason is looked up when the runnable runs, so the most
                                // recent scheduledLoadAd call decides it.
                                loadAd(context!!, adUnitId, scheduledAdLoadReasonType[adUnitId] ?: AdLoadReasonType.RETRY_WITH_LOAD_FAILED)
                            }
                        } else {
                            LogUtils.e("The mContext is null. Can't load ad[$adUnitId]")
                        }
                    }
                })
                .build()
            scheduledRunnableReloadMap[adUnitId] = scheduledRunnable
        }
        // Updated on every call, even when an existing runnable is reused.
        scheduledAdLoadReasonType[adUnitId] = adLoadReasonType
        val scheduledFuture: ScheduledFuture<*> = TimerManager.postScheduledRunnable(scheduledRunnable)
        scheduledAutoAdReloadMap[adUnitId] = scheduledFuture
    }

    private fun isAdReady(adUnitId: String): Boolean {
        // False when no instance exists for the unit.
        return adMap[adUnitId]?.isReady == true
    }
}
