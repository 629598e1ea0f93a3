/*
 * Keeps a per-unit cache of Google Mobile Ads rewarded ads, and reloads them after expiry, load
 * failure, show failure or dismissal. loadRewardedAd cancels any pending retry and calls loadAd
 * for each unit, which posts the load to the UI thread. The unit's load callback fills adMap and
 * clears adLoadingMap, or hands failures to scheduledLoadAd for a delayed retry. showRewardedAd
 * takes the cached ad, cancels its expiry task and attaches a per-unit content listener. That
 * listener and handleGameActivityOnResume share currentAdData and closeEventScheduledFutureMap, so
 * whichever reports the close first wins and the later one is dropped. A load listener must be set
 * before loading.
 */
package com.wellevex.ad.sdk.impl.reward

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.WellevexRewardItem
import com.wellevex.ad.config.AdConfig
import com.wellevex.ad.listener.OnAdPaidEventListener
import com.wellevex.ad.listener.OnRewardedAdLoadListener
import com.wellevex.ad.listener.OnRewardedAdShowListener
import com.wellevex.ad.log.LogEventManger
import com.wellevex.ad.sdk.FullScreenContentListener
import com.wellevex.ad.sdk.manager.IRewardedAdManager
import com.wellevex.ad.utils.LogUtils
import com.wellevex.ad.utils.ThreadHelper
import com.wellevex.common.utils.ScheduledRunnable
import com.wellevex.common.utils.TimerManager
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class RewardedAdManager : IRewardedAdManager {
    private var tag = this::class.java.simpleName

    /**
     * Last context passed to loadRewardedAd, used by retries and auto-preload, which have no
     * context of their own.
     */
    private var mContext: Context? = null

    private var adLoadListener: OnRewardedAdLoadListener? = null
    private var adShowListener: OnRewardedAdShowListener? = null
    private var adPaidEventListener: OnAdPaidEventListener? = null
    /**
     * One load callback per unit; cleared by setRewardedAdLoadListener so that later loads build
     * callbacks around the new listener.
     */
    private val adLoadListenerMap: ConcurrentHashMap<String, RewardedAdLoadListener> by lazy {
        ConcurrentHashMap()
    }
    /**
     * One content listener per unit, never cleared here, so it keeps the adShowListener that was
     * current when the unit was first shown.
     */
    private val adShowListenerMap: ConcurrentHashMap<String, FullScreenContentListener> by lazy {
        ConcurrentHashMap()
    }

    /**
     * Loaded ads waiting to be shown; a key here means the unit is ready.
     */
    private val adMap: ConcurrentHashMap<String, RewardedAd> by lazy { ConcurrentHashMap() }
    /**
     * True while a load is in flight; entries are set to false rather than removed, which
     * isRewardedAdUnitId relies on.
     */
    private val adLoadingMap: ConcurrentHashMap<String, Boolean> by lazy { ConcurrentHashMap() }

    //管理的定时任务，广告缓存过期后移除该广告并重新加载
    private var scheduledFutureMap: ConcurrentHashMap<String, ScheduledFuture<*>>? = null

    //auto reload
    private val scheduledAutoAdReloadMap: ConcurrentHashMap<String, ScheduledFuture<*>> by lazy { ConcurrentHashMap() }
    /**
     * Retry runnable per unit, reused across consecutive failures and removed on a successful
     * load.
     */
    private val scheduledRunnableReloadMap: ConcurrentHashMap<String, ScheduledRunnable> by lazy { ConcurrentHashMap<String, ScheduledRunnable>() }

    /**
     * Set when an ad starts showing and cleared by whichever of the dismiss callback or
     * handleGameActivityOnResume handles the close first.
     */
    private var currentAdData: AdData? = null
    /**
     * Pending reissued-close tasks per unit, created on first use.
     */
    private var closeEventScheduledFutureMap: ConcurrentHashMap<String, ScheduledFuture<*>>? = null

    /**
     * Callbacks for loads already in flight keep the old listener; only loads started after this
     * call use the new one.
     */
    override fun setRewardedAdLoadListener(loadListener: OnRewardedAdLoadListener) {
        this.adLoadListener = loadListener
        adLoadListenerMap.clear()
    }

    override fun setRewardedAdShowListener(showListener: OnRewardedAdShowListener) {
        this.adShowListener = showListener
    }

    override fun setOnPaidEventListener(listener: OnAdPaidEventListener) {
        this.adPaidEventListener = listener
    }

    override fun loadRewardedAd(context: Context, adUnitIds: List<String>?) {
        // Stored before validation, so even a call with no units updates the context used by
        // retries.
        this.mContext = context

        if (adUnitIds.isNullOrEmpty()) {
            LogUtils.e("$tag, AdUnitIds is null or empty.")
            return
        }

        if (adLoadListener == null) {
            LogUtils.e("$tag, 加载广告前，请先设置广告事件监听。")
            return
        }

        for (adUnitId in adUnitIds) {
            // An explicit load replaces a scheduled retry, which is cancelled so it cannot start a
            // second load later.
            if (scheduledAutoAdReloadMap.containsKey(adUnitId)) {
                LogUtils.d("$tag, call loadRewardedAd, remove the autoReload future [$adUnitId]")
                val remove = scheduledAutoAdReloadMap.remove(adUnitId)
                remove?.apply {
                    if (!isDone) {
                        cancel(true)
                    }
                }
            }
            loadAd(context, adUnitId)
        }
    }

    private fun loadAd(context: Context, adUnitId: String) {
        LogUtils.d("Load rewarded ad, adUnitId = $adUnitId")

        if (adUnitId.isBlank()) {
            LogUtils.e("$tag, Ignore, the rewarded adUnitId is blank.")
            return
        }

        // Together with the loading check below, this makes repeated calls for one unit no-ops
        // until its ad is shown or removed.
        if (adMap.containsKey(adUnitId)) {
            LogUtils.e("$tag, Ignore load rewarded ad[$adUnitId], had loaded.")
            return
        }

        if (adLoadingMap[adUnitId] == true) {
            LogUtils.e("$tag, Ignore, the rewarded ad[$adUnitId] is loading.")
            return
        }

        // The load listener is created once per unit and reused until a new load listener is set.
        // Its callbacks keep the context passed to the first loadAd for that unit.
        var adLoaderListener = adLoadListenerMap[adUnitId]
        if (adLoaderListener == null) {
            adLoaderListener = object : RewardedAdLoadListener(adUnitId, adLoadListener) {
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    super.onAdLoaded(rewardedAd)
                    //是否存在自动加载的定时任务，存在则移除
                    if (scheduledAutoAdReloadMap.containsKey(adUnitId)) {
                        LogUtils.d("$tag, adLoad success, remove the autoReload future [$adUnitId]")
                        val future = scheduledAutoAdReloadMap.remove(adUnitId)
                        future?.apply {
                            if (!isDone) {
                                cancel(true)
                            }
                        }
                    }

                    if (scheduledRunnableReloadMap.containsKey(adUnitId)) {
                        LogUtils.d("$tag, adLoad success, remove the scheduledRunnable [$adUnitId]")
                        scheduledRunnableReloadMap.remove(adUnitId)
                    }

                    // The ad is stored before the loading flag is cleared, so getAdLoadedStatus
                    // moves from 3 to 1 and never briefly reports 2.
                    adMap[adUnitId] = rewardedAd
                    adLoadingMap[adUnitId] = false


                    //是否启用自动销毁定时任务
                    if (AdConfig.getInstance().isEnableAdExpiredScheduled) {
                        LogUtils.d(
                            "$tag, Rewarded, Start the scheduled, expiredTime = ${AdConfig.getInstance().expiredTime}, timeUnit = ${AdConfig.getInstance().expiredTimeUnit}"
                        )
                        // On expiry the task removes the ad and reloads with the context captured
                        // by this callback; its future is registered so showRewardedAd can cancel
                        // it once the ad is taken.
                        val future = ThreadHelper.schedule(
                            AdConfig.getInstance().expiredTime,
                            AdConfig.getInstance().expiredTimeUnit
                        ) {
                            LogUtils.e("$tag, The Rewarded Ad is expired. adUnitId = $adUnitId, auto to reload the ad.")
                            //销毁Ad
                            adMap.remove(adUnitId)
                            //重新加载广告
                            loadAd(context = context, adUnitId = adUnitId)
                            scheduledFutureMap?.remove(adUnitId)
                        }
                        if (scheduledFutureMap == null) {
                                scheduledFutureMap = ConcurrentHashMap()
                        }
                        // The schedule may return null, in which case there is nothing for
                        // showRewardedAd to cancel.
                        future?.apply { scheduledFutureMap?.put(adUnitId, this) }
                    }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    // The flag must be cleared before the retry runs, because loadAd ignores a
                    // unit whose flag is true.
                    adLoadingMap[adUnitId] = false
                    scheduledLoadAd(adUnitId)
                }
            }
            adLoadListenerMap[adUnitId] = adLoaderListener
        }

        // Set before posting, so a second call made before the UI thread runs the load is ignored.
        adLoadingMap[adUnitId] = true
        //切换至主线程加载广告
        ThreadHelper.postUIThread {
            RewardedAd.load(context, adUnitId, AdRequest.Builder().build(), adLoaderListener)
        }
    }

    /**
     * @param adUnitId AdUnitId
     */
    override fun showRewardedAd(activity: Activity, adUnitId: String?) {
        LogUtils.d("$tag, Call showRewardedAd, $adUnitId")

        if (adUnitId.isNullOrBlank()) {
            // Errors are reported through the show listener with code 2 instead of being thrown; a
            // blank unit gets an empty AdData.
            val adError = AdError(2, "adUnitId is null.", "")
            adShowListener?.onAdFailedToShowFullScreenContent(AdData(), adError)
            return
        }

        val rewardedAd = adMap[adUnitId]
        if (rewardedAd == null) {
            val adError = AdError(2, "Not ready.", "")
            adShowListener?.onAdFailedToShowFullScreenContent(AdData(adUnitId, ""), adError)
            return
        }

        //定时任务
        val future = scheduledFutureMap?.remove(adUnitId)
        if (future != null && !future.isCancelled) {
            LogUtils.d("$tag, Stop the scheduled, adUnitId = $adUnitId, type = RewardedAd")
            future.cancel(true)
        }

        //Listener
        var showListener = adShowListenerMap[adUnitId]
        if (showListener == null) {
            showListener =
                object : FullScreenContentListener(adShowListener) {
                    override fun onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent()
                        // Records the data most recently passed to updateAdData, marking an ad as
                        // on screen for handleGameActivityOnResume.
                        currentAdData = adData
                    }

                    override fun onAdDismissedFullScreenContent() {
                        // Cases: currentAdData set means no resume happened yet, so the close is
                        // handled normally. If it is null with a pending reissue task, that task
                        // is cancelled and this callback reports instead. If it is null with no
                        // pending task, the reissue already ran and this event is dropped.
                        val nullData: Boolean= currentAdData == null
                        var scheduledFuture: ScheduledFuture<*>? = null
                        if(nullData){
                            scheduledFuture = closeEventScheduledFutureMap?.get(adUnitId)
                        }

                        if(nullData && scheduledFuture != null && !scheduledFuture.isDone){
                            LogUtils.e("有定时任务，且定时任务还没执行，取消定时任务，使用正常的回调")
                            //有定时任务，且定时任务不为空，则取消定时任务
                            scheduledFuture.cancel(true)
                            closeEventScheduledFutureMap?.remove(adUnitId)
                        }else if (nullData) {
                            LogUtils.e("$tag, sdk had callback the onAdDismissedFullScreenContent event, dismiss the admob event.")
                            return
                        }

                        currentAdData = null
                        LogUtils.d("$tag, 正常回调onAdDismissedFullScreenContent事件")
                        super.onAdDismissedFullScreenContent()
                        adMap.remove(adUnitId)

                        // 检查是否开启自动预加载下一个广告的配置，如果是开启的，当广告被用户点掉，则重新预加载一个广告
                        LogUtils.d("$tag, The rewardedAd has closed. The autoPreloadNextAd config is " + AdConfig.getInstance().isAutoPreLoadNextAd)
                        // Reloads with the stored context, not the activity used for showing.
                        if (AdConfig.getInstance().isAutoPreLoadNextAd && mContext != null) {
                            LogUtils.d("Auto to load next rewardedAd.")
                            loadAd(context = mContext!!, adUnitId)
                        }

                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // The ad was already removed from adMap when shown, so the retry loads a
                        // new one.
                        super.onAdFailedToShowFullScreenContent(adError)
                        //广告显示失败，定时重新加载
                        scheduledLoadAd(adUnitId)
                    }
                }
            adShowListenerMap[adUnitId] = showListener
        }

        //show ad
        val adData =
            AdData(adUnitId, rewardedAd.responseInfo.mediationAdapterClassName.orEmpty(), rewardedAd.responseInfo)
        // The cached listener is reused across shows, so it must be given this show's data each
        // time.
        showListener.updateAdData(
            adUnitId = adUnitId,
            mediationAdapterClassName = adData.mediationAdapterClassName,
            responseInfo = adData.responseInfo
        )
        rewardedAd.fullScreenContentCallback = showListener
        rewardedAd.setOnPaidEventListener {
            // Paid values are logged and forwarded with ad type 2.
            LogEventManger.logFirebasePAMAdValue(2, it)
            LogEventManger.logAdValue(it)

            adPaidEventListener?.onPaidEvent(2, adData, it)
        }
        rewardedAd.show(activity) {
            adShowListener?.onUserEarnedReward(
                adData,
                WellevexRewardItem(it.type, it.amount)
            )
        }

        //销毁Ad
        adMap.remove(adUnitId)
    }

    /**
     * Schedules a retry for a unit through TimerManager, configured with a base of 2 seconds, a
     * multiple of 2 and no practical cap.
     */
    private fun scheduledLoadAd(adUnitId: String) {
        LogUtils.d("$tag, scheduledLoadAd, adUnitId = $adUnitId")
        var runnable = scheduledRunnableReloadMap[adUnitId]
        if (runnable == null) {
            runnable = ScheduledRunnable.Builder()
                //基准延时
                .setBaseScheduledTime(2f)
                //定时系数的倍数
                .setScheduledMultiple(2f)
                //重试的最大定时时间，超过该值则忽略
                .setMaxScheduledTime(Long.MAX_VALUE)
                //时间单位
                .setTimeUnit(TimeUnit.SECONDS)
                .setRunnable(object : ScheduledRunnable.Runnable {
                    override fun run(runnable: ScheduledRunnable) {
                        LogUtils.d("$tag, ScheduledRunnable#run() auto load ad[$adUnitId]")
                        // Runs off the UI thread and posts the load back; loadAd's guards make the
                        // run a no-op if the unit is already loaded or loading.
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
            scheduledRunnableReloadMap[adUnitId] = runnable
        }

        val future = TimerManager.postScheduledRunnable(runnable)
        // The future is kept so that an explicit load or a successful load can cancel the retry.
        scheduledAutoAdReloadMap[adUnitId] = future
    }

    /**
     * 获取广告缓存加载的状态
     * @return  1-成功，2-失败，3-正在加载中
     */
    override fun getAdLoadedStatus(adUnitId: String): Int {
        // A loaded ad wins over the loading flag: a unit with a cached ad and a new load in flight
        // reports 1.
        return if (adMap.containsKey(adUnitId)) {
            1
        } else if (adLoadingMap[adUnitId] == true) {
            3
        } else {
            2
        }
    }

    override fun getLoadedRewardedAdList(): List<String> {
        // Returns a copy, so later loads and shows do not change the list the caller holds.
        return ArrayList(adMap.keys)
    }

    fun isRewardedAdUnitId(adUnitId: String): Boolean {
        // True for any unit that has ever started loading, even after a failure, because loading
        // flags are only reset to false.
        return adMap.containsKey(adUnitId) || adLoadingMap.containsKey(adUnitId)
    }

    fun handleGameActivityOnResume(){
        LogUtils.d("$tag, handleGameActivityOnResume")
        //如果可以看倒广告回调出去了
        if(currentAdData != null){
            LogUtils.e("$tag, 开启定时任务，如果2秒还没有发放close回调，则补发close回调")
            val sdkReissueEventAdData = AdData(currentAdData?.adUnitId, currentAdData?.mediationAdapterClassName, currentAdData?.responseInfo).apply {
                sdkReissueEvent = true
            }
            // Clearing this tells the dismiss callback that the close is now owned by the reissue
            // task.
            currentAdData = null

            // If the SDK close arrives within 2000 ms, the callback cancels this task; otherwise
            // the task reports a close marked sdkReissueEvent.
            val future = ThreadHelper.schedule(2000, TimeUnit.MILLISECONDS){
                LogUtils.e("$tag, Admob没有发放close回调，补发close回调.")
                // Repeats the normal close handling: notify, drop the cached ad and optionally
                // preload.
                adShowListener?.onAdDismissedFullScreenContent(sdkReissueEventAdData)

                //销毁ad
                adMap.remove(sdkReissueEventAdData.adUnitId)
                // 检查是否开启自动预加载下一个广告的配置，如果是开启的，当广告被用户点掉，则重新预加载一个广告
                LogUtils.d("$tag, The rewardedAd has closed. The autoPreloadNextAd config is " + AdConfig.getInstance().isAutoPreLoadNextAd)
                if (AdConfig.getInstance().isAutoPreLoadNextAd && mContext != null) {
                    LogUtils.d("Auto to load next rewardedAd.")
                    loadAd(context = mContext!!, adUnitId = sdkReissueEventAdData.adUnitId!!)
                }

                // Removed at the end, so an SDK close arriving later finds no pending task and is
                // ignored.
                closeEventScheduledFutureMap?.remove(sdkReissueEventAdData.adUnitId!!)
            }

            if(future != null){
                if(closeEventScheduledFutureMap == null){
                    closeEventScheduledFutureMap = ConcurrentHashMap()
                }
                closeEventScheduledFutureMap?.put(sdkReissueEventAdData.adUnitId!!, future)
            }
        }
    }
}
