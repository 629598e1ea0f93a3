/*
 * Keeps at most one cached interstitial per ad unit id and drives its life cycle: game loads,
 * failure retries, expiry reloads and close-triggered preloads all go through loadAd, which marks
 * the unit as loading and asks the ads library to load on the UI thread with a LoadAdListener.
 * That listener moves a loaded ad into adMap, or hands a failure to scheduledLoadAd for a delayed
 * retry, and may schedule an expiry reload kept in scheduledFutureMap. showInterstitialAd takes
 * the cached ad, wires a ShowAdListener and paid-event reporting, shows it and drops it from the
 * cache. currentAdData, set once an ad appears, lets handleGameActivityOnResume schedule a
 * substitute close that ShowAdListener cancels if the real dismiss comes first.
 */
package com.wellevex.ad.platform.admob.manager.interstitial

import android.app.Activity
import android.content.Context

import com.google.android.gms.ads.interstitial.InterstitialAd
import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.AdLoadReasonType
import com.wellevex.ad.bean.AdValueData
import com.wellevex.ad.bean.WellevexAdError
import com.wellevex.ad.config.AdConfig
import com.wellevex.ad.listener.OnAdPaidEventListener
import com.wellevex.ad.listener.OnInterstitialAdListener
import com.wellevex.ad.log.BIDataUtils
import com.wellevex.ad.log.LogEventManger
import com.wellevex.ad.log.bi.BILogTrack
import com.wellevex.ad.platform.admob.manager.AdRequestCreator
import com.wellevex.ad.platform.admob.manager.FullScreenContentListener
import com.wellevex.ad.platform.admob.utils.TransUtils
import com.wellevex.ad.platform.protocol.manager.IInterstitialAdManager
import com.wellevex.ad.utils.AdSessionIDManager
import com.wellevex.ad.utils.LogUtils
import com.wellevex.ad.utils.ThreadHelper
import com.wellevex.common.utils.ScheduledRunnable
import com.wellevex.common.utils.TimerManager

import java.util.concurrent.ConcurrentHashMap

import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * 插屏广告相关的管理类
 *
 */
internal class InterstitialAdManager : IInterstitialAdManager {
    internal val tag = "InterstitialAdManager"
    /**
     * The same literal 1 is also passed as the format argument to logFirebasePAMAdValue and
     * onPaidEvent below.
     */
    private val adTypeInBI = BIDataUtils.getAdType(1) //上报数据到BI系统中的广告类型字段

    /**
     * Read only when a load or show listener is built, so an existing listener keeps the one it
     * captured; loadInterstitialAd refuses to run while this is null.
     */
    private var onAdListener: OnInterstitialAdListener? = null //加载/展示广告事件监听器
    private var onAdPaidEventListener: OnAdPaidEventListener? = null

    /**
     * Each load listener is built once per adUnitId and reused until a new ad listener is set. It
     * keeps the onAdListener and context it was built with. A show listener is built on each show.
     */
    private val adLoadListenerMap = ConcurrentHashMap<String, InterstitialAdLoadListener>() //广告加载事件回调，key为 adUnitId
    private val adShowListenerMap = ConcurrentHashMap<String, FullScreenContentListener<InterstitialAd>>() //广告展示事件回调，key为 adUnitId

    /**
     * An id present here makes loadAd return early, and entries leave only on show or on expiry.
     */
    internal val adMap = ConcurrentHashMap<String, InterstitialAd>() //已加载的广告缓存，key为 adUnitId
    /**
     * Success and failure both store false instead of removing the key, so containsKey stays true
     * for any id ever loaded; getAdLoadedStatus reads the value, isInterstitialAdUnitId only the
     * key.
     */
    internal val adLoadingMap = ConcurrentHashMap<String, Boolean>() //正在加载的广告，key为 adUnitId, value为true，表示正在加载中

    /**
     * Created lazily by LoadAdListener the first time an expiry task is scheduled, so it is null
     * until then.
     */
    internal var scheduledFutureMap: ConcurrentHashMap<String, ScheduledFuture<*>>? = null //记录过期前开始广告定时任务的map，key = adUnitId
    /**
     * Holds the future posted by scheduledLoadAd; a game-called load or a successful load cancels
     * and removes it.
     */
    internal val scheduledAutoAdReloadMap = ConcurrentHashMap<String, ScheduledFuture<*>>() //记录自动重载广告定时任务的map
    /**
     * Reused across failures so each retry reposts the same ScheduledRunnable; LoadAdListener
     * removes it on success, so the next failure builds a new one.
     */
    internal val scheduledRunnableReloadMap = ConcurrentHashMap<String, ScheduledRunnable>() //记录失败后多久重载一次的runnable

    /**
     * Rewritten on every scheduledLoadAd call before posting, so a reused runnable reports the
     * latest reason rather than the one it was built with.
     */
    private val scheduledAdLoadReasonType = ConcurrentHashMap<String, AdLoadReasonType>() //定时加载广告任务的加载原因，key：adUnitId， value: 加载原因

    internal var mContext: Context? = null
    internal var currentAdData: AdData? = null //追踪确认是展示广告后记录的当前广告数据，用于二次回调处理
    /**
     * Entries are added by handleGameActivityOnResume and removed by whichever runs first, the
     * substitute close task or ShowAdListener's dismiss handler.
     */
    internal var closeEventScheduledFutureMap: ConcurrentHashMap<String, ScheduledFuture<*>>? = null //触发广告关闭事件的定时任务的future


    /**
     * 设置广告加载成功或失败事件监听器
     */
    override fun setInterstitialAdListener(loadListener: OnInterstitialAdListener) {
        this.onAdListener = loadListener
        // Clearing the cached load listeners makes loadAd build new ones that capture this
        // listener; show listeners are built per show and pick it up then.
        adLoadListenerMap.clear()
    }

    /**
     * 添加广告收益事件监听器
     */
    override fun setOnPaidEventListener(onAdPaidEventListener: OnAdPaidEventListener) {
        this.onAdPaidEventListener = onAdPaidEventListener
    }

    /**
     * 加载插屏广告
     * @param adUnitIds : 广告id集合
     */
    override fun loadInterstitialAd(context: Context, adUnitIds: List<String>?) {
        // Stored even when the call then returns early; scheduled retries and close-triggered
        // preloads load with this context.
        mContext = context

        if (adUnitIds.isNullOrEmpty()) {
            LogUtils.e("AdUnitIds is null or empty.")
            return
        }

        if (onAdListener == null) {
            LogUtils.e("加载广告前，请先设置广告事件监听。")
            return
        }

        for (adUnitId in adUnitIds) {
            // A game-called load supersedes any pending failure retry for the unit, so that retry
            // is cancelled before loading directly.
            if (scheduledAutoAdReloadMap.containsKey(adUnitId)) {
                LogUtils.d("$tag, call loadInterstitialAd, remove the autoReload future [${adUnitId}]")
                scheduledAutoAdReloadMap.remove(adUnitId)?.let { future ->
                    if (!future.isDone) {
                        future.cancel(true)
                    }
                }
            }
            // The request event is logged for every id, including ones loadAd then ignores as
            // already cached or loading.
            BILogTrack.log("sdk_adrequest", BIDataUtils.getGameCallAdRequestData(adTypeInBI, adUnitId))
            //加载广告
            loadAd(context, adUnitId, AdLoadReasonType.LOAD_WITH_GAME_CALL)
        }
    }


    /**
     * 加载广告
     * @param adUnitId ：广告id
     * @param adLoadReasonType : 加载广告的原因
     */
    internal fun loadAd(context: Context, adUnitId: String, adLoadReasonType: AdLoadReasonType) {
        LogUtils.d("Load interstitial ad, adUnitId = $adUnitId")

        // The guards run in order: blank id, already cached, already loading; any hit returns
        // before the loading flag is set, the session id is generated or a request is made.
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

        var listener = adLoadListenerMap[adUnitId]
        if (listener == null) {
            listener = LoadAdListener(adUnitId, this,context, onAdListener)
            adLoadListenerMap[adUnitId] = listener
        }

        adLoadingMap[adUnitId] = true //标记广告正在加载中
        // A new session id is generated for each load that actually starts, and showInterstitialAd
        // reads it back for its event data.
        BILogTrack.log(
            "sdk_adrequestinner",
            BIDataUtils.getAdRequestInnerData(
                adTypeInBI,
                adUnitId,
                AdSessionIDManager.generateAndSaveAdSessionID(adUnitId),
                adLoadReasonType
            )
        )
        // The loading flag is set on the calling thread before the request is posted to the UI
        // thread, so a call arriving in between sees the unit as loading.
        ThreadHelper.postUIThread {
            InterstitialAd.load(context, adUnitId, AdRequestCreator.createAdRequest(context).build(), listener)
        }
    }

    /**
     * 判断传入的 adUnitId 是否存在于 adMap 或 adLoadingMap 中
     */
    fun isInterstitialAdUnitId(adUnitId: String?): Boolean {
        if (adUnitId == null) return false
        // True for any id with a cached ad or any adLoadingMap entry, including ids whose last
        // load failed.
        return adMap.containsKey(adUnitId) || adLoadingMap.containsKey(adUnitId)
    }

    /**
     * 根据 adUnitId 查询广告加载状态
     * 1 : 广告已加载成功，可以展示
     * 3 : 广告未加载，加载中
     * 2 : 广告未加载
     */
    override fun getAdLoadedStatus(adUnitId: String?): Int {
        if (adUnitId == null) return 2
        // A cached ad takes priority over the loading flag; for example, an id whose load failed
        // has no cached ad and a flag of false, so it yields 2.
        return if (adMap.containsKey(adUnitId)) {
            1
        } else if (adLoadingMap[adUnitId] == true) {
            3
        } else {
            2
        }
    }

    /**
     * 展示 adUnitId 对应的广告
     */
    override fun showInterstitialAd(activity: Activity, adUnitId: String?) {
        LogUtils.d("Call showInterstitialAd, $adUnitId")
        //校验adUnitId不能为空
        if (adUnitId.isNullOrBlank()) {
            // Failures before showing are reported through the listener's show-failure callback
            // with error code 2 rather than thrown; the blank-id case uses AdData("").
            val error = WellevexAdError(2, "adUnitId is null.")
            onAdListener?.onAdFailedToShowFullScreenContent(AdData(""), error)
            return
        }
        //检查广告是否加载成功，没成功则报错返回
        val ad = adMap[adUnitId]
        if (ad == null) {
            val error = WellevexAdError(2, "Not ready.")
            onAdListener?.onAdFailedToShowFullScreenContent(AdData(adUnitId, ""), error)
            return
        }

        //广告加载成功，展示前，停止对该广告的定时刷新
        scheduledFutureMap?.remove(adUnitId)?.let { future ->
            if (!future.isCancelled) {
                // Once the ad is being shown it no longer needs an expiry reload, so the pending
                // AUTO_LOAD_WITH_AD_EXPIRED task is removed and cancelled.
                LogUtils.d("Stop the scheduled, adUnitId = $adUnitId, type = InterstitialAd")
                future.cancel(true)
            }
        }

        //设置广告展示回调

        // A new listener is built on each show so that it uses the current Activity.
        val showListener = ShowAdListener(this@InterstitialAdManager, adUnitId, activity, onAdListener)
        // Replaces the listener stored by any earlier show of the same id.
        adShowListenerMap[adUnitId] = showListener

        // Missing response fields fall back to empty strings, so AdData and the BI events get
        // non-null values.
        val mediationAdapterClassName = ad.responseInfo.mediationAdapterClassName ?: ""
        val responseId = ad.responseInfo.responseId ?: ""
        // The session id is the one generated when this ad's load started.
        val adData = AdData(
            adUnitId,
            mediationAdapterClassName,
            TransUtils.transResponseInfo(ad.responseInfo, AdSessionIDManager.getAdSessionID(adUnitId)),
            responseId
        )
        // ShowAdListener's callbacks read this AdData, so it is handed over before the callback is
        // attached and the ad is shown.
        showListener.updateAdData(ad, adData)
        ad.fullScreenContentCallback = showListener

        // valueMicros is in millionths of currencyCode, for example 1500 micros of USD is 0.0015
        // USD.
        ad.setOnPaidEventListener { adValue ->
            val currencyCode = adValue.currencyCode
            val valueMicros = adValue.valueMicros
            val precisionType = adValue.precisionType

            val adValueData = AdValueData("admob", currencyCode, valueMicros, precisionType, "interstitial")
            // The Firebase log gets the object before adUnitName, formatLabel and adSource are
            // filled in; logAdValue and onPaidEvent get the completed object.
            LogEventManger.logFirebasePAMAdValue(1, adValueData)
            adValueData.adUnitName = adUnitId
            adValueData.formatLabel = "INTER"
            adValueData.adSource = adData.getMediationAdapterClassName()
            LogEventManger.logAdValue(adValueData)
            onAdPaidEventListener?.onPaidEvent(1, adData, adValueData)
        }

        //调用展示广告的接口
        BILogTrack.log(
            "sdk_adplayrequest",
            BIDataUtils.getAdPlayRequest(adTypeInBI, adData, AdSessionIDManager.getAdSessionID(adUnitId))
        )
        // The ad is removed from adMap right after show is requested, whether or not showing then
        // fails; a show failure schedules a retry load through ShowAdListener.
        ad.show(activity)
        //展示后从缓存中移除该广告
        adMap.remove(adUnitId)
    }

    /**
     * 广告加载失败后, 定时加载重载广告
     * @param adUnitId ： 要重新加载的广告 adUnitId
     * @param adLoadReasonType ： 加载广告的原因
     */
    internal fun scheduledLoadAd(adUnitId: String, adLoadReasonType: AdLoadReasonType) {
        LogUtils.d("$tag, scheduledLoadAd, adUnitId = $adUnitId")
        // The runnable is built once per unit and reposted on every call; it reads mContext only
        // when it runs and loads on the UI thread with the reason last recorded.
        var scheduledRunnable: ScheduledRunnable? = scheduledRunnableReloadMap[adUnitId]
        if (scheduledRunnable == null) {
            scheduledRunnable =
                ScheduledRunnable.Builder().setBaseScheduledTime(2f).setScheduledMultiple(2f).setMaxScheduledTime(Long.MAX_VALUE)
                    .setTimeUnit(TimeUnit.SECONDS).setRunnable(object : ScheduledRunnable.Runnable {
                        override fun run(runnable: ScheduledRunnable) {
                            LogUtils.d("$tag, ScheduledRunnable#run() auto load ad[$adUnitId]")
                            // If mContext has never been set, the retry is only logged and nothing
                            // is posted again.
                            if (mContext != null) {
                                ThreadHelper.postUIThread {
                                    // loadAd still applies its guards, so a retry for a unit that
                                    // meanwhile became cached or loading does nothing.
                                    loadAd(
                                        context = mContext!!,
                                        adUnitId = adUnitId,
                                        adLoadReasonType = scheduledAdLoadReasonType[adUnitId] ?: AdLoadReasonType.RETRY_WITH_LOAD_FAILED
                                    )
                                }
                            } else {
                                LogUtils.e("The mContext is null. Can't load ad[$adUnitId]")
                            }
                        }

                    }).build()
            scheduledRunnableReloadMap[adUnitId] = scheduledRunnable
        }
        scheduledAdLoadReasonType[adUnitId] = adLoadReasonType
        val future = TimerManager.postScheduledRunnable(scheduledRunnable)
        scheduledAutoAdReloadMap[adUnitId] = future
    }

    /**
     * 获取当前已加载成功可以展示的广告列表
     */
    override fun getLoadedInterstitialAdList(context: Context): List<String> {
        // A snapshot of the cached ids; later loads or shows don't change the returned list.
        val adUnitIds: MutableList<String> = mutableListOf()
        adUnitIds.addAll(adMap.keys)
        return adUnitIds
    }

    /**
     * If an ad appeared and no dismiss has cleared currentAdData by the time the game activity
     * resumes, a substitute close is scheduled for 2000 ms later.
     */
    fun handleGameActivityOnResume() {
        LogUtils.d("$tag, handleGameActivityOnResume")
        if(currentAdData != null) {
            LogUtils.e("$tag, 开启定时任务，如果2秒还没有发放close回调，则补发close回调")

            // Copies the shown ad's data marked as an SDK reissue, then clears currentAdData so a
            // later real dismiss must claim the scheduled task before it can report.
            val adData = AdData(
                 currentAdData?.getAdUnitId(),
                currentAdData?.getMediationAdapterClassName(),
                currentAdData?.getCurrentAdapterResponseInfo()
            )
            adData.setSdkReissueEvent(true)
            adData.responseId = currentAdData?.responseId ?: ""

            currentAdData = null

            // Example: resume at time t and a real dismiss at t+500 ms removes the entry and
            // cancels this task, so the game gets one close; with no dismiss by t+2000 ms this
            // task sends the reissued close and may preload.
            val closeEventScheduledFuture = ThreadHelper.schedule(2000, TimeUnit.MILLISECONDS) {
                // Removing the entry claims the close; if a real dismiss removed it first, this
                // task sends nothing.
                if (closeEventScheduledFutureMap?.remove(adData.getAdUnitId()) == null) return@schedule
                LogUtils.e("$tag, Admob没有发放close回调，补发close回调.")
                onAdListener?.onAdDismissedFullScreenContent(adData)
                LogUtils.d("$tag, The interstitialAd has closed. The autoPreloadNextAd config is ${AdConfig.getInstance().isAutoPreLoadNextAd()}")
                if (AdConfig.getInstance().isAutoPreLoadNextAd() && mContext != null) {
                    LogUtils.d("Auto to load next rewardedAd.")
                    loadAd(mContext!!, adData.getAdUnitId(), AdLoadReasonType.AUTO_LOAD_WITH_CLOSE)
                }
            }

            // If schedule returns null nothing is stored, and a task that did run would find no
            // entry and send nothing.
            closeEventScheduledFuture?.let { future ->
                if (closeEventScheduledFutureMap == null) {
                    closeEventScheduledFutureMap = ConcurrentHashMap()
                }
                closeEventScheduledFutureMap?.put(adData.getAdUnitId(), future)
            }
        }
    }
}
