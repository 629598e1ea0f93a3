/*
 * Loads, caches and shows AdMob rewarded ads per ad unit ID, and reloads a unit after it expires,
 * closes or fails. Every load goes through loadAd. loadAd skips units that are already cached in
 * adMap or still in flight in adLoadingMap. Otherwise it hands a per-unit listener to
 * RewardedAd.load; on success that listener caches the ad and starts an expiry timer.
 * showRewardedAd takes the cached ad, cancels that timer, wires per-unit show and paid callbacks,
 * and drops the ad from the cache once show is called. Failed loads and failed shows post a retry
 * through scheduledLoadAd. handleGameActivityOnResume and the dismiss callback share currentAdData
 * and closeEventScheduledFutureMap so the real close and a reissued close do not both reach the
 * listener.
 */
package com.wellevex.ad.platform.admob.manager.reward

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.AdLoadReasonType
import com.wellevex.ad.bean.AdValueData
import com.wellevex.ad.bean.WellevexAdError
import com.wellevex.ad.bean.WellevexRewardItem
import com.wellevex.ad.bean.Mediation
import com.wellevex.ad.config.AdConfig
import com.wellevex.ad.listener.OnAdPaidEventListener
import com.wellevex.ad.listener.OnRewardedAdLoadListener
import com.wellevex.ad.listener.OnRewardedAdShowListener
import com.wellevex.ad.log.BIDataUtils
import com.wellevex.ad.log.LogEventManger
import com.wellevex.ad.log.bi.BILogTrack
import com.wellevex.ad.platform.admob.manager.AdRequestCreator
import com.wellevex.ad.platform.admob.manager.FullScreenContentListener
import com.wellevex.ad.platform.admob.utils.TransUtils
import com.wellevex.ad.platform.protocol.manager.IRewardedAdManager
import com.wellevex.ad.utils.AdSessionIDManager
import com.wellevex.ad.utils.AnrUtils
import com.wellevex.ad.utils.LogUtils
import com.wellevex.ad.utils.ThreadHelper
import com.wellevex.common.utils.ScheduledRunnable
import com.wellevex.common.utils.TimerManager
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class RewardedAdManager : IRewardedAdManager {
    private val tag = "RewardedAdManager"
    /**
     * Computed once and attached to every BI event this manager logs: sdk_adrequest,
     * sdk_adrequestinner and sdk_adplayrequest.
     */
    private val adTypeInBI: String = BIDataUtils.getAdType(2)
    private var adLoadListener: OnRewardedAdLoadListener? = null
    private val adLoadListenerMap = ConcurrentHashMap<String, RewardedAdLoadListener>()
    private var adShowListener: OnRewardedAdShowListener? = null
    private val adShowListenerMap =
        ConcurrentHashMap<String, FullScreenContentListener<RewardedAd>>()
    /**
     * Expiry timers of cached ads, keyed by unit. The map stays null until the first successful
     * load with expiry enabled. showRewardedAd cancels the timer and removes the entry.
     */
    private var scheduledFutureMap: ConcurrentHashMap<String, ScheduledFuture<*>>? = null
    /**
     * Pending reissued-close tasks, keyed by unit and created lazily on resume. Whichever side
     * removes an entry first, the reissue task or the real dismiss, owns the close event.
     */
    private var closeEventScheduledFutureMap: ConcurrentHashMap<String, ScheduledFuture<*>>? = null
    /**
     * Ads that are loaded but not yet shown. An entry makes getAdLoadedStatus return 1 and makes
     * loadAd ignore the unit.
     */
    private val adMap = ConcurrentHashMap<String, RewardedAd>()
    /**
     * True while a request is in flight and set back to false on either load result. Entries are
     * never removed, so isRewardedAdUnitId stays true for every unit that has been requested.
     */
    private val adLoadingMap = ConcurrentHashMap<String, Boolean>()
    /**
     * Context from the most recent loadRewardedAd call, assigned even when that call is rejected.
     * Retry loads and preloads after a close use it.
     */
    private var mContext: Context? = null
    /**
     * Futures of pending retry loads. A game-initiated load or a successful load cancels and
     * removes them.
     */
    private var scheduledAutoAdReloadMap = ConcurrentHashMap<String, ScheduledFuture<*>>()
    /**
     * One runnable per unit, reused by every retry until a successful load drops it.
     */
    private var scheduledRunnableReloadMap = ConcurrentHashMap<String, ScheduledRunnable>()
    private var adPaidEventListener: OnAdPaidEventListener? = null
    /**
     * Latest retry reason per unit. It is read when the runnable runs, so a later failure
     * overwrites the reason of a retry that is still pending.
     */
    private var scheduledAdLoadReasonType = ConcurrentHashMap<String, AdLoadReasonType>()
    /**
     * Data of the ad on screen. It is set when the ad shows and cleared by the real dismiss or by
     * handleGameActivityOnResume; a null here at dismiss time means a reissue was already
     * scheduled.
     */
    private var currentAdData: AdData? = null
    /**
     * Held weakly so the manager does not keep the showing activity alive; it is only used to
     * report ad info to AnrUtils.
     */
    private var showActivityRef: WeakReference<Activity>? = null

    override fun setRewardedAdLoadListener(loadListener: OnRewardedAdLoadListener) {
        adLoadListener = loadListener
        // Clearing makes loadAd build fresh per-unit listeners that wrap the new listener.
        // Listeners already handed to in-flight loads keep the old one.
        adLoadListenerMap.clear()
    }

    override fun setRewardedAdShowListener(showListener: OnRewardedAdShowListener) {
        this.adShowListener = showListener
        adShowListenerMap.clear()
    }

    override fun setOnPaidEventListener(listener: OnAdPaidEventListener) {
        this.adPaidEventListener = listener
    }

    /**
     * A null or empty list, or a missing load listener, only logs an error. Otherwise each unit
     * has its pending retry cancelled and a game request logged, then goes to loadAd, which can
     * still ignore it.
     */
    override fun loadRewardedAd(context: Context, adUnitIds: List<String>?) {
        this.mContext = context
        adUnitIds?.let {
            if (it.isEmpty()) {
                LogUtils.e("$tag, AdUnitIds is null or empty.")
                return
            }
            if (null == adLoadListener) {
                LogUtils.e("$tag, 加载广告前，请先设置广告事件监听。")
                return
            }
            for (adUnitId in it) {
                // 游戏端调用了加载广告，则移除scheduled 任务
                if (scheduledAutoAdReloadMap.containsKey(adUnitId)) {
                    LogUtils.d("$tag, call loadRewardedAd, remove the autoReload future [$adUnitId]")
                    val remove = scheduledAutoAdReloadMap.remove(adUnitId)
                    if (null != remove && !remove.isDone) {
                        remove.cancel(true)
                    }
                }
                BILogTrack.log(
                    "sdk_adrequest",
                    BIDataUtils.getGameCallAdRequestData(adTypeInBI, adUnitId)
                )
                // The sdk_adrequest event above is logged even when loadAd ignores the unit
                // because it is already loaded or loading.
                loadAd(context, adUnitId, AdLoadReasonType.LOAD_WITH_GAME_CALL)
            }
        } ?: let {
            LogUtils.e("$tag, AdUnitIds is null or empty.")
        }
    }

    /**
     * Returns early for a blank ID, a cached ad or a load in flight. Because showRewardedAd
     * removes the shown ad from adMap, a unit can be loaded again right after a show.
     */
    private fun loadAd(
        context: Context,
        adUnitId: String,
        adLoadReasonType: AdLoadReasonType
    ) {
        LogUtils.d("Load rewarded ad, adUnitId = $adUnitId")
        if (adUnitId.isBlank()) {
            LogUtils.e("$tag, Ignore, the rewarded adUnitId is blank.")
            return
        }
        if (adMap.containsKey(adUnitId)) {
            LogUtils.e("$tag, Ignore load rewarded ad[${adUnitId}], had loaded.")
            return
        }
        // Compared with true so a unit that has no entry yet counts as not loading.
        if (true == adLoadingMap[adUnitId]) {
            LogUtils.e("$tag, Ignore, the rewarded ad[${adUnitId}] is loading.")
            return
        }
        // One load listener per unit, created on the first load and reused until a new load
        // listener is set. Its expiry reload uses the context captured on that first call, not
        // mContext.
        val loadListener =
            adLoadListenerMap.getOrPut(adUnitId) {
                object : RewardedAdLoadListener(adUnitId, adLoadListener) {
                    override fun onAdLoaded(rewardedAd: RewardedAd) {
                        super.onAdLoaded(rewardedAd)
                        // A success cancels any retry still queued for this unit, so no extra
                        // request follows.
                        if (scheduledAutoAdReloadMap.containsKey(adUnitId)) {
                            LogUtils.d("$tag, adLoad success, remove the autoReload future [$adUnitId]")
                            val remove = scheduledAutoAdReloadMap.remove(adUnitId)
                            if (null != remove && !remove.isDone) {
                                remove.cancel(true)
                            }
                        }
                        // Once the runnable is dropped, the next failure of this unit builds a new
                        // one.
                        if (scheduledRunnableReloadMap.containsKey(adUnitId)) {
                            LogUtils.d("$tag, adLoad success, remove the scheduledRunnable [$adUnitId]")
                            scheduledRunnableReloadMap.remove(adUnitId)
                        }
                        adMap.put(adUnitId, rewardedAd)
                        adLoadingMap[adUnitId] = false
                        // With expiry enabled, the cached ad is dropped and reloaded with the
                        // expiry reason after the configured time, unless a show cancels the timer
                        // first.
                        if (AdConfig.getInstance().isEnableAdExpiredScheduled()) {
                            LogUtils.d("$tag, Rewarded, Start the scheduled, expiredTime = ${AdConfig.getInstance().getExpiredTime()}, timeUnit = ${AdConfig.getInstance().getExpiredTimeUnit()}")
                            val schedule =
                                ThreadHelper.schedule(
                                    AdConfig.getInstance().getExpiredTime(),
                                    AdConfig.getInstance().getExpiredTimeUnit()
                                ) {
                                    // 自动重新加载
                                    LogUtils.e("$tag, The Rewarded Ad is expired. adUnitId = $adUnitId, auto to reload the ad.")
                                    // Must come before loadAd, which ignores any unit still
                                    // present in adMap.
                                    adMap.remove(adUnitId)
                                    loadAd(context, adUnitId, AdLoadReasonType.AUTO_LOAD_WITH_AD_EXPIRED)
                                    scheduledFutureMap?.remove(adUnitId)
                                }
                            if (null == scheduledFutureMap) {
                                scheduledFutureMap = ConcurrentHashMap()
                            }
                            // ThreadHelper.schedule may return null; in that case no expiry timer
                            // is tracked for the unit.
                            if (null != schedule) {
                                scheduledFutureMap?.put(adUnitId, schedule)
                            }
                        }
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        // Cleared before the retry is scheduled, otherwise the retried loadAd
                        // would be ignored as still loading.
                        adLoadingMap[adUnitId] = false
                        // 重试加载
                        scheduledLoadAd(
                            adUnitId = adUnitId,
                            adLoadReasonType = AdLoadReasonType.RETRY_WITH_LOAD_FAILED
                        )
                    }
                }
            }
        // Set before the request is posted to the UI thread, so a second call arriving before the
        // request starts is ignored.
        adLoadingMap[adUnitId] = true
        BILogTrack.log(
            "sdk_adrequestinner",
            BIDataUtils.getAdRequestInnerData(
                adTypeInBI,
                adUnitId,
                AdSessionIDManager.generateAndSaveAdSessionID(adUnitId),
                adLoadReasonType
            )
        )
        // RewardedAd.load runs on the UI thread. Any later call to loadAd, whether a retry or an
        // expiry, goes through this same post.
        ThreadHelper.postUIThread {
            RewardedAd.load(
                context,
                adUnitId,
                AdRequestCreator.createAdRequest(context).build(),
                loadListener
            )
        }
    }

    /**
     * A blank ID or a unit with no cached ad reports a failure to the show listener with code 2.
     * Neither case schedules a retry.
     */
    override fun showRewardedAd(activity: Activity, adUnitId: String?) {
        LogUtils.d("$tag, Call showRewardedAd, $adUnitId")
        if (adUnitId.isNullOrBlank()) {
            val wellevexAdError = WellevexAdError(2, "adUnitId is null.")
            adShowListener?.onAdFailedToShowFullScreenContent(
                AdData(""),
                wellevexAdError
            )
            return
        }

        val ad = adMap[adUnitId] ?: let {
            val wellevexAdError = WellevexAdError(2, "Not ready.")
            adShowListener?.onAdFailedToShowFullScreenContent(
                AdData(adUnitId, ""),
                wellevexAdError
            )
            return
        }

        // Cancelled so the expiry task cannot drop and reload this unit while its ad is on screen.
        val schedule: ScheduledFuture<*>? = scheduledFutureMap?.remove(adUnitId)
        if (null != schedule && !schedule.isCancelled) {
            LogUtils.d("$tag, Stop the scheduled, adUnitId = ${adUnitId}, type = RewardedAd")
            schedule.cancel(true)
        }

        // The show listener is built once per unit and reused on later shows; updateAdData below
        // gives it the current ad and data.
        val showListener =
            adShowListenerMap.getOrPut(adUnitId) {
                object : FullScreenContentListener<RewardedAd>(adShowListener) {
                    override fun onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent()
                        // Marks the ad as on screen for handleGameActivityOnResume.
                        currentAdData = adData
                        showActivityRef?.get()?.let { showActivity ->
                            AnrUtils.updateAdCurrentInfo(
                                showActivity,
                                Mediation.ADMOB.label,
                                adData.getMediationAdapterClassName(),
                                "rewarded_video",
                                adData.getResponseId()
                            )
                        }
                    }

                    override fun onAdDismissedFullScreenContent() {
                        // close回调已被补发过：若补发的定时任务还没执行，则取消它，使用正常的回调
                        if (null == currentAdData) {
                            val future = closeEventScheduledFutureMap?.remove(adUnitId)
                            if (null != future && !future.isDone) {
                                LogUtils.e("有定时任务，且定时任务还没执行，取消定时任务，使用正常的回调")
                                future.cancel(true)
                                // 移除close-future
                                closeEventScheduledFutureMap?.remove(adUnitId)
                            } else {
                                LogUtils.e("$tag, sdk had callback the onAdDismissedFullScreenContent event, dismiss the admob event.")
                                // The reissue task already claimed the entry and sent the close,
                                // so the AdMob close is dropped to avoid a duplicate.
                                return
                            }
                        }
                        // 移除currentAdData的缓存
                        currentAdData = null
                        // 正常的回调事件
                        LogUtils.d("$tag, 正常回调onAdDismissedFullScreenContent事件")
                        super.onAdDismissedFullScreenContent()
                        // 预加载下一个广告
                        LogUtils.d("$tag, The rewardedAd has closed. The autoPreloadNextAd config is ${AdConfig.getInstance().isAutoPreLoadNextAd()}")
                        // The preload uses mContext, the context of the latest loadRewardedAd
                        // call, not the activity that showed the ad.
                        if (AdConfig.getInstance().isAutoPreLoadNextAd() && null != this@RewardedAdManager.mContext) {
                            LogUtils.d("Auto to load next rewardedAd.")
                            loadAd(
                                this@RewardedAdManager.mContext!!,
                                adUnitId,
                                AdLoadReasonType.AUTO_LOAD_WITH_CLOSE
                            )
                        }
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        super.onAdFailedToShowFullScreenContent(adError)
                        // 重试加载
                        scheduledLoadAd(
                            adUnitId = adUnitId,
                            adLoadReasonType = AdLoadReasonType.RETRY_WITH_SHOW_FAILED
                        )
                    }
                }
            }
        val responseInfo = ad.responseInfo
        // The session ID used here is the one generated by the latest loadAd for this unit.
        val data = AdData(
            adUnitId,
            responseInfo.mediationAdapterClassName ?: "",
            TransUtils.transResponseInfo(ad.responseInfo, AdSessionIDManager.getAdSessionID(adUnitId)),
            ad.responseInfo.responseId ?: ""
        )
        showListener.updateAdData(ad, data)
        showActivityRef = WeakReference(activity)
        ad.fullScreenContentCallback = showListener
        // Each paid event is logged to Firebase and to the ad value log, tagged with the unit ID,
        // the REWARDED format and the adapter class name. It is then forwarded to the paid
        // listener with the same AdData.
        ad.setOnPaidEventListener { adValue ->
            val adValueData =
                AdValueData(
                    "admob",
                    adValue.currencyCode,
                    adValue.valueMicros,
                    adValue.precisionType,
                    "rewarded_video"
                )
            LogEventManger.logFirebasePAMAdValue(2, adValueData)
            LogEventManger.logAdValue(adValueData.apply {
                this.adUnitName = adUnitId
                this.formatLabel = "REWARDED"
                this.adSource = data.getMediationAdapterClassName()
            })
            adPaidEventListener?.onPaidEvent(2, data, adValueData)
        }
        BILogTrack.log(
            "sdk_adplayrequest",
            BIDataUtils.getAdPlayRequest(adTypeInBI, data, AdSessionIDManager.getAdSessionID(adUnitId))
        )
        // The reward callback goes straight to the app's show listener with this show's AdData.
        ad.show(activity) { rewardItem: RewardItem ->
            adShowListener?.onUserEarnedReward(
                data,
                WellevexRewardItem(rewardItem.type, rewardItem.amount)
            )
        }
        // Removed right after show is called, whatever the outcome. The unit then reports status
        // 2, cannot be shown twice, and can be loaded again.
        adMap.remove(adUnitId)
    }

    /**
     * @param adUnitId 广告ID
     * @param adLoadReasonType 加载广告的原因
     */
    private fun scheduledLoadAd(
        adUnitId: String,
        adLoadReasonType: AdLoadReasonType
    ) {
        // Reuses the unit's runnable, records the reason and posts it through TimerManager. The
        // returned future is stored so a game load or a successful load can cancel the pending
        // retry.
        LogUtils.d("$tag, scheduledLoadAd, adUnitId = $adUnitId, $adLoadReasonType")
        val runnable = scheduledRunnableReloadMap.getOrPut(adUnitId) {
            ScheduledRunnable.Builder().apply {
                setBaseScheduledTime(2F)
                setScheduledMultiple(2F)
                setMaxScheduledTime(Long.MAX_VALUE)
                setTimeUnit(TimeUnit.SECONDS)
                setRunnable(object : ScheduledRunnable.Runnable {
                    override fun run(runnable: ScheduledRunnable) {
                        LogUtils.d("$tag, ScheduledRunnable#run() auto load ad[$adUnitId]")
                        // mContext is only null if loadRewardedAd has never been called, in which
                        // case the retry just logs.
                        if (null != mContext) {
                            ThreadHelper.postUIThread {
                                // The reason is read when the retry runs, so it reflects the
                                // latest failure. For example, a load failure followed by a show
                                // failure retries with RETRY_WITH_SHOW_FAILED.
                                val type = scheduledAdLoadReasonType[adUnitId] ?: AdLoadReasonType.RETRY_WITH_LOAD_FAILED
                                LogUtils.d("loadAd, type = $type")
                                loadAd(mContext!!, adUnitId, type)
                            }
                        } else {
                            LogUtils.e("The mContext is null. Can't load ad[${adUnitId}]")
                        }
                    }
                })
            }.build()
        }
        scheduledAdLoadReasonType[adUnitId] = adLoadReasonType
        val future: ScheduledFuture<*> = TimerManager.postScheduledRunnable(runnable)
        scheduledAutoAdReloadMap[adUnitId] = future
    }

    // 1: 已加载，3: 加载中，2: 未加载
    override fun getAdLoadedStatus(adUnitId: String?): Int {
        // A null ID counts as not loaded. A cached ad takes precedence over an in-flight request.
        if (adUnitId == null) return 2
        return if (adMap.containsKey(adUnitId)) {
            1
        } else if (true == adLoadingMap[adUnitId]) {
            3
        } else {
            2
        }
    }

    override fun getLoadedRewardedAdList(context: Context): List<String> {
        // Returns a snapshot copy of the cached unit IDs; the context parameter is not used.
        return ArrayList(adMap.keys)
    }

    fun isRewardedAdUnitId(adUnitId: String?): Boolean {
        if (adUnitId == null) return false
        // True for any unit that loadAd has ever started a request for, even after its ad was
        // shown, because adLoadingMap entries stay.
        return adMap.containsKey(adUnitId) || adLoadingMap.containsKey(adUnitId)
    }

    /**
     * If a rewarded ad was on screen when the game activity resumes, AdMob gets 2 seconds to
     * deliver its close. Otherwise a copy of the ad data, flagged isSdkReissueEvent, is sent as
     * the close instead.
     */
    fun handleGameActivityOnResume() {
        LogUtils.d("$tag, handleGameActivityOnResume")
        // 开启一个2s内的延迟任务
        currentAdData?.let {
            LogUtils.e("$tag, 开启定时任务，如果2秒还没有发放close回调，则补发close回调")
            // Copies unit ID, adapter name, response info and response ID into a new AdData, so
            // the flag does not touch the data held by the show listener.
            val data = AdData(
                it.getAdUnitId(),
                it.getMediationAdapterClassName(),
                it.getCurrentAdapterResponseInfo()
            )
            data.isSdkReissueEvent = true
            val responseId = it.getResponseId() ?: ""
            data.setResponseId(responseId)
            // 先移除
            currentAdData = null
            val future =
                ThreadHelper.schedule(2000L, TimeUnit.MILLISECONDS) {
                    // Removing the entry claims the close; if a real dismiss removed it first,
                    // this task sends nothing.
                    if (closeEventScheduledFutureMap?.remove(data.getAdUnitId()) == null) return@schedule
                    LogUtils.e("$tag, Admob没有发放close回调，补发close回调.")
                    adShowListener?.onAdDismissedFullScreenContent(data)
                    // 预加载下一个广告
                    LogUtils.d("$tag, The rewardedAd has closed.The autoPreloadNextAd config is ${AdConfig.getInstance().isAutoPreLoadNextAd()}")
                    // Applies the same preload-after-close rule as the real dismiss, because the
                    // real dismiss will return early.
                    if (AdConfig.getInstance().isAutoPreLoadNextAd() && null != mContext) {
                        LogUtils.d("Auto to load next rewardedAd.")
                        loadAd(mContext!!, data.getAdUnitId(), AdLoadReasonType.AUTO_LOAD_WITH_CLOSE)
                    }
                }
            // The map is created lazily. Only a non-null future is recorded for the dismiss
            // callback to cancel.
            if (null != future) {
                if (null == closeEventScheduledFutureMap) {
                    closeEventScheduledFutureMap = ConcurrentHashMap()
                }
                closeEventScheduledFutureMap?.put(data.getAdUnitId(), future)
            }
        }
    }

}
