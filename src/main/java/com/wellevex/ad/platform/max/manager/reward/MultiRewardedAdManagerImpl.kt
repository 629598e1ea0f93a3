package com.wellevex.ad.platform.max.manager.reward

import android.app.Activity
import android.content.Context
import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.AdLoadReasonType
import com.wellevex.ad.bean.AdValueData
import com.wellevex.ad.bean.ErrorCode
import com.wellevex.ad.bean.WellevexAdError
import com.wellevex.ad.bean.WellevexRewardItem
import com.wellevex.ad.bean.Mediation
import com.wellevex.ad.listener.OnAdPaidEventListener
import com.wellevex.ad.listener.OnRewardedAdLoadListener
import com.wellevex.ad.listener.OnRewardedAdShowListener
import com.wellevex.ad.log.BIDataUtils
import com.wellevex.ad.log.LogEventManger
import com.wellevex.ad.log.bi.BILogTrack
import com.wellevex.ad.platform.protocol.manager.IRewardedAdManager
import com.wellevex.ad.utils.AnrUtils
import com.wellevex.ad.utils.LogUtils
import com.wellevex.ad.utils.ThreadHelper
import com.wellevex.common.utils.ScheduledRunnable
import com.wellevex.common.utils.TimerManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class MultiRewardedAdManagerImpl : IRewardedAdManager {

    private val tag = "MultiRewardedAdManager"
    private var context: Context? = null
    /**
     * Computed once and reused in the request log entry for each unit in the public
     * loadRewardedAd.
     */
    private val adTypeInBI = BIDataUtils.getAdType(2)
    private var onAdLoadListener: OnRewardedAdLoadListener? = null
    private var onAdShowListener: OnRewardedAdShowListener? = null
    private var onAdPaidEventListener: OnAdPaidEventListener? = null

    // 广告id -> 广告对象
    private var multiRewardedAdMap = ConcurrentHashMap<String, MultiRewardedAd>()
    /**
     * Set true by onAdLoaded and false by a failed load or by showRewardedAd; while it is true,
     * loadRewardedAd returns early, so a loaded unit is not fetched again until it is shown.
     */
    private var loadedAdMap = ConcurrentHashMap<String, Boolean>()
    /**
     * Set true just before loadAd and cleared when the load result arrives; it blocks overlapping
     * loads and gives status 3 in getAdLoadedStatus.
     */
    private val loadingAdMap = ConcurrentHashMap<String, Boolean>()
    /**
     * Set in onAdShow and cleared on a normal close or by handleGameActivityOnResume; while it is
     * non-null, a shown ad has not yet reported its close.
     */
    private var currentAdData: AdData? = null

    /** 用于定时器补已经拉取的近期无拉取成功的广告缓存 **/
    private var scheduledRunnableReloadMap = ConcurrentHashMap<String, ScheduledRunnable>()
    /**
     * Holds the pending future posted by scheduledLoadAd for each unit; it is cancelled whenever a
     * load starts or succeeds, so a retry does not run alongside a fresh load.
     */
    private var scheduledAutoAdReloadMap = ConcurrentHashMap<String, ScheduledFuture<*>>()
    private var closeEventScheduledFutureMap = ConcurrentHashMap<String, ScheduledFuture<*>>()
    /**
     * True from showRewardedAd until onAdShow; it lets onAdClose go ahead even though
     * currentAdData was never set.
     */
    private var callShowAd = false

    /**
     * A single instance is shared by every MultiRewardedAd; each callback updates the manager's
     * maps before or after it forwards to the app listener.
     */
    private val multiRewardedAdListener = object : OnMultiRewardedAdListener {
        override fun onAdLoaded(ad: AdData) {
            ad.adUnitId.run {
                loadedAdMap[this] = true
                loadingAdMap[this] = false
                // On success the pending retry is cancelled and its runnable is dropped, so the
                // next failure builds a new runnable.
                if (scheduledAutoAdReloadMap.containsKey(this)) {
                    LogUtils.d("$tag, adLoad success, remove the autoReload future [$this]")
                    scheduledAutoAdReloadMap.remove(this)?.let {
                        if (it.isDone.not()) {
                            it.cancel(true)
                        }
                    }
                }
                if (scheduledRunnableReloadMap.containsKey(this)) {
                    LogUtils.d("$tag, adLoad success, remove the scheduledRunnable [$this]")
                    scheduledRunnableReloadMap.remove(this)
                }
            }
            onAdLoadListener?.onRewardedAdLoaded(ad)
        }

        override fun onAdLoadFailed(ad: AdData, error: WellevexAdError) {
            // Both flags are cleared so the retry scheduled below gets past the loaded and loading
            // guards in loadRewardedAd.
            loadedAdMap[ad.adUnitId] = false
            loadingAdMap[ad.adUnitId] = false
            onAdLoadListener?.onRewardedAdFailedToLoaded(ad, error)
            // 加载失败，后续补拉任务
            scheduledLoadAd(ad.adUnitId)
        }

        override fun onAdShow(ad: AdData) {
            onAdShowListener?.onAdShowedFullScreenContent(ad)
            currentAdData = ad
            // Display happened, so onAdClose can rely on currentAdData again.
            callShowAd = false
            context?.let {
                AnrUtils.updateAdCurrentInfo(
                    it,
                    Mediation.MAX.label,
                    ad.mediationAdapterClassName,
                    "rewarded_video",
                    ad.responseId
                )
            }
        }

        override fun onAdShowFailed(ad: AdData, error: WellevexAdError) {
            onAdShowListener?.onAdFailedToShowFullScreenContent(ad, error)
            // 补拉一次
            loadRewardedAd(ad.adUnitId, AdLoadReasonType.RETRY_WITH_SHOW_FAILED)
        }

        override fun onAdClicked(ad: AdData) {
            onAdShowListener?.onAdClick(ad)
        }

        override fun onUserRewarded(ad: AdData, reward: WellevexRewardItem) {
            onAdShowListener?.onUserEarnedReward(ad, reward)
        }

        override fun onAdClose(ad: AdData) {
            var isNormal = true
            // currentAdData可能已在handleGameActivityOnResume中被清除，此时需检查补发close的定时任务
            if (currentAdData == null) {
                // A future that is still pending means the resume timer has not fired yet, so it
                // is cancelled here and this real callback reports the dismissal instead.
                val future = closeEventScheduledFutureMap[ad.adUnitId]
                if (future == null || future.isDone) {
                    // 没有待执行的补发任务，说明close事件已补发过
                    isNormal = false
                } else {
                    LogUtils.e("$tag 有定时任务，且定时任务还没执行，取消定时任务，使用正常回调")
                    future.cancel(true)
                    closeEventScheduledFutureMap.remove(ad.adUnitId)
                }
            }

            // If callShowAd is still true, onAdShow never ran, and the close is treated as normal.
            // Example: show is called, no display callback arrives, close arrives, and isNormal is
            // forced back to true.
            if (callShowAd) {
                LogUtils.e("$tag onAdDisplay没有被调用")
                isNormal = true
            }
            // close事件已经补发过，忽略此次回调
            if (isNormal.not()) {
                LogUtils.e("$tag Max sdk had callback the onAdHidden event, dismiss the max event.")
                return
            }

            currentAdData = null
            LogUtils.d("$tag 正常回到onAdHidden事件")

            onAdShowListener?.onAdDismissedFullScreenContent(ad)
            // 广告被关闭，补拉一次
            loadRewardedAd(ad.adUnitId, AdLoadReasonType.AUTO_LOAD_WITH_CLOSE)
        }

        override fun onAdValue(ad: AdData, adValueData: AdValueData) {
            LogEventManger.logAdValue(adValueData)
            onAdPaidEventListener?.onPaidEvent(2, ad, adValueData)
        }
    }

    /**
     * Returns 1 when the unit's object is ready and not showing, and 3 when it is not ready but a
     * load is in flight. It returns 2 for a blank id, an unknown id, an ad that is showing, or an
     * idle unit. Example: a unit waiting on a retry load gives 3.
     */
    override fun getAdLoadedStatus(adUnitId: String?): Int {
        if (adUnitId.isNullOrBlank()) return 2
        val rewardedAd: MultiRewardedAd? = multiRewardedAdMap[adUnitId]
        if (rewardedAd == null) {
            return 2
        } else if (rewardedAd!!.isShowing) {
            return 2
        } else if (rewardedAd!!.isReady) {
            return 1
        } else if (loadingAdMap[adUnitId] == true) {
            return 3
        } else {
            return 2
        }
    }

    override fun setRewardedAdLoadListener(listener: OnRewardedAdLoadListener) {
        onAdLoadListener = listener
    }

    override fun setRewardedAdShowListener(listener: OnRewardedAdShowListener) {
        onAdShowListener = listener
    }

    override fun setOnPaidEventListener(listener: OnAdPaidEventListener) {
        onAdPaidEventListener = listener
    }

    /**
     * Only an Activity can create ad objects, so any other context ends the call. The context is
     * stored for AnrUtils in onAdShow, and each non-blank id logs a request event and then loads.
     */
    override fun loadRewardedAd(context: Context, adUnitIds: MutableList<String>?) {
        if (adUnitIds.isNullOrEmpty()) {
            LogUtils.d("$tag loadRewardedAd error, the adUnitIds is null.")
            return
        }

        val activity = context as? Activity
        if (activity == null) {
            LogUtils.d("$tag loadRewardedAd error, the context is not activity.")
            return
        }

        this.context = context

        for (adUnitId in adUnitIds) {
            if (adUnitId.isBlank()) {
                continue
            }

            BILogTrack.log(
                "sdk_adrequest",
                BIDataUtils.getGameCallAdRequestData(adTypeInBI, adUnitId)
            )
            loadRewardedAd(activity, adUnitId, AdLoadReasonType.LOAD_WITH_GAME_CALL)
        }
    }

    /**
     * 加载广告
     *
     * @param activity 用于创建广告对象，为null时只使用已创建的广告对象
     * @param adUnitId 广告id
     * @param loadReasonType 加载的原因
     */
    private fun loadRewardedAd(
        activity: Activity?,
        adUnitId: String,
        loadReasonType: AdLoadReasonType
    ) {
        // 取消自动补拉任务，防止同时多次加载
        if (scheduledAutoAdReloadMap.containsKey(adUnitId)) {
            LogUtils.d("$tag, call loadRewardedAd, remove the autoReload future [$adUnitId]")
            scheduledAutoAdReloadMap.remove(adUnitId)?.let {
                if (it.isDone.not()) {
                    it.cancel(true)
                }
            }
        }

        // loadedAdMap is cleared only by a failed load or by showRewardedAd, so a ready unit is
        // skipped here.
        if (loadedAdMap[adUnitId] == true) {
            LogUtils.e("$tag Ignore, the reward ad[$adUnitId] had loaded.")
            return
        }

        if (loadingAdMap[adUnitId] == true) {
            LogUtils.e("$tag Ignore, the reward ad[$adUnitId] is loading.")
            return
        }

        var multiRewardedAd = multiRewardedAdMap[adUnitId]
        // An object is created only when an activity is passed; the internal reload paths pass
        // null and stop at the next check for units that were never loaded through the public
        // method.
        if (multiRewardedAd == null && activity != null) {
            LogUtils.d("$tag loadRewardedAd create the multiRewardedAd[$adUnitId]")
            multiRewardedAd = MultiRewardedAd(activity, adUnitId, multiRewardedAdListener)
            multiRewardedAdMap[adUnitId] = multiRewardedAd
        }

        if (multiRewardedAd == null) {
            LogUtils.d("$tag multiRewardedAd[$adUnitId] is null.")
            return
        }

        // A showing ad is not reloaded here; the close path reloads it after dismissal.
        if (multiRewardedAd.isShowing) {
            LogUtils.d("$tag multiRewardedAd[$adUnitId] is showing, ignore load")
            return
        }

        // The flag is set before loadAd so that any call made during the load is ignored.
        loadingAdMap[adUnitId] = true
        multiRewardedAd.loadAd(loadReasonType)
    }

    /**
     * Used by the retry, show-failure and close paths, which cannot create a missing ad object.
     */
    private fun loadRewardedAd(adUnitId: String, loadReasonType: AdLoadReasonType) {
        loadRewardedAd(null, adUnitId, loadReasonType)
    }

    /**
     * Every rejection is reported through onAdFailedToShowFullScreenContent instead of being
     * thrown; a blank id is reported with an AdData built from empty strings.
     */
    override fun showRewardedAd(activity: Activity, adUnitId: String?) {
        if (adUnitId.isNullOrBlank()) {
            onAdShowListener?.onAdFailedToShowFullScreenContent(
                AdData("", ""),
                WellevexAdError(ErrorCode.AD_NOT_LOADED, "ad is not loaded.")
            )
            return
        }

        val multiRewardedAd: MultiRewardedAd? = multiRewardedAdMap[adUnitId]
        if (multiRewardedAd == null) {
            LogUtils.d("$tag RewardedAd unitId[$adUnitId] is not loaded.")

            onAdShowListener?.onAdFailedToShowFullScreenContent(
                AdData(adUnitId, ""),
                WellevexAdError(ErrorCode.AD_NOT_LOADED, "ad is not loaded.")
            )
            return
        }

        if (multiRewardedAd.isShowing) {
            LogUtils.d("$tag current rewarded ad is showing.")

            onAdShowListener?.onAdFailedToShowFullScreenContent(
                AdData(adUnitId, ""),
                WellevexAdError(ErrorCode.AD_IS_SHOWING, "ad is showing.")
            )
            return
        }

        // 更新是否有可用广告缓存
        loadedAdMap[adUnitId] = false
        // Set before showAd so onAdClose can handle a show whose display callback never arrives.
        callShowAd = true
        multiRewardedAd.showAd()
    }

    /**
     * Uses the same test as status 1 in getAdLoadedStatus, ready and not showing, and does not
     * look at loadedAdMap.
     */
    override fun getLoadedRewardedAdList(context: Context): MutableList<String> {
        val loadedList = ArrayList<String>(multiRewardedAdMap.size)
        for ((adUnitId, multiRewardedAd) in multiRewardedAdMap) {
            if (multiRewardedAd.isReady && multiRewardedAd.isShowing.not()) {
                loadedList.add(adUnitId)
            }
        }
        return loadedList
    }

    /**
     * 游戏回到前台时检测是否需要补发close事件
     */
    fun handleGameActivityOnResume() {
        LogUtils.d("$tag handleGameActivityOnResume")
        // 当前正常未回调close事件，补发close事件，开启一个定时任务，如果2秒内没发放close回调，则补发close回调
        currentAdData?.let {
            LogUtils.e("$tag 开启定时任务，如果2秒内没发放close回调，则补发close回调")
            val reportAdData = AdData(
                it.adUnitId,
                it.mediationAdapterClassName,
                it.currentAdapterResponseInfo,
                true,
            )
            reportAdData.realPlacementId = it.realPlacementId
            reportAdData.responseId = it.responseId ?: ""
            // Cleared before scheduling so that onAdClose takes the branch that checks the stored
            // future.
            currentAdData = null
            val future = ThreadHelper.schedule(2000, TimeUnit.MILLISECONDS) {
                // 重置展示状态
                (multiRewardedAdMap[reportAdData.adUnitId])?.unsetShowing()
                LogUtils.d("$tag Max没有回调close事件，补发close回调")
                onAdShowListener?.onAdDismissedFullScreenContent(reportAdData)
                LogUtils.d("$tag The rewardedAd has closed. auto load next ad.")
                // Clears the loading flag so the loading guard in loadRewardedAd does not skip
                // this reload.
                loadingAdMap[reportAdData.adUnitId ?: ""] = false
                loadRewardedAd(
                    reportAdData.adUnitId,
                    AdLoadReasonType.AUTO_LOAD_WITH_CLOSE
                )
                closeEventScheduledFutureMap.remove(reportAdData.adUnitId)
            }
            if (future != null) {
                // Stored under the unit id so that onAdClose can find the task and cancel it.
                closeEventScheduledFutureMap[reportAdData.adUnitId ?: ""] = future
            }
        }
    }

    /**
     * 定时补拉广告
     */
    private fun scheduledLoadAd(adUnitId: String?) {
        adUnitId ?: return
        if (adUnitId.isBlank()) {
            return
        }
        LogUtils.d("$tag, scheduledLoadAd, adUnitId = $adUnitId")
        var runnable = scheduledRunnableReloadMap[adUnitId]
        if (runnable == null) {
            val builder =
                ScheduledRunnable.Builder().setBaseScheduledTime(2.0f)
                    .setScheduledMultiple(2.0f)
                    .setMaxScheduledTime(Long.MAX_VALUE)
                    .setTimeUnit(TimeUnit.SECONDS).setRunnable(object : ScheduledRunnable.Runnable {
                        override fun run(runnable: ScheduledRunnable) {
                            LogUtils.d("$tag, ScheduledRunnable#run() auto load ad[$adUnitId]")
                            loadRewardedAd(adUnitId, AdLoadReasonType.RETRY_WITH_LOAD_FAILED)
                        }
                    })
            runnable = builder.build()
            scheduledRunnableReloadMap[adUnitId] = runnable
        }
        val future = TimerManager.postScheduledRunnable(runnable)
        // The new future replaces any earlier one for the unit, so loadRewardedAd and onAdLoaded
        // cancel only the latest one.
        scheduledAutoAdReloadMap[adUnitId] = future
    }
}
