/*
 * Manages several placement IDs that stand behind one rewarded ad unit. loadAd fills a queue with
 * the configured placements, and loads then run one at a time: each load's success or failure
 * callback starts the next queued placement. Loaded ads go into a heap with the highest revenue
 * first, and showAd plays the top ready one. Two per-placement maps, for loading and loaded, keep
 * placements out of the queue while they are busy. A 30-second job, started after the first
 * successful load, drops expired ads and reloads when no ad can be shown.
 */
package com.wellevex.ad.platform.max.manager.reward

import android.app.Activity

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.AdLoadReasonType
import com.wellevex.ad.bean.ErrorCode
import com.wellevex.ad.bean.WellevexAdError
import com.wellevex.ad.bean.Mediation
import com.wellevex.ad.config.AdConfig
import com.wellevex.ad.log.BIDataUtils
import com.wellevex.ad.log.bi.BILogTrack
import com.wellevex.ad.platform.max.utils.BeanUtils
import com.wellevex.ad.platform.protocol.AdsMultiLoadConfigManager
import com.wellevex.ad.utils.AdSessionIDManager
import com.wellevex.ad.utils.AnrUtils
import com.wellevex.ad.utils.LogUtils
import com.wellevex.ad.utils.ThreadHelper

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * 某个rewardAdUnitId 对应的多个Ad 的管理流程
 */
class MultiRewardedAd(private val context: Activity, val adUnitId: String, private val listener: OnMultiRewardedAdListener) {
    private val tag = "MultiRewardedAd"

    /**
     * Ad type label passed to every BI log call made by this class.
     */
    private val adTypeInBI = BIDataUtils.getAdType(2)

    /**
     * Set to true in showAd and cleared on hide, on display failure or by unsetShowing. While it
     * is true, the expiry job removes expired ads but does not start a reload.
     */
    private var isShowingAd = false
    /**
     * Set by the public loadAd so that the listener gets a single load result per call. The first
     * success clears it, and a failure clears it only once the queue is empty. A later load result
     * is not reported until loadAd is called again.
     */
    private var needCallbackAdLoadResult = false

    // 成功加载的广告，Heap
    private val loadedAdHighRevenueHeap :PriorityBlockingQueue<MaxAd> = PriorityBlockingQueue(3, compareBy{ -it.revenue })

    /**
     * True while a load request for that placement is in flight. It is set in the private loadAd
     * and cleared in both load callbacks.
     */
    private val loadingPlacementIdMap = ConcurrentHashMap<String, Boolean>()
    /**
     * True after onAdLoaded. It goes back to false when the ad is taken to show, skipped as not
     * ready, or found expired. A false entry lets the placement be queued again. Entries are never
     * removed, only flipped.
     */
    private val loadedPlacementIdMap = ConcurrentHashMap<String, Boolean>()

    /**
     * FIFO of placements waiting to load. addLoadPlacementIdQueue keeps duplicates out, as well as
     * placements that are already loaded or loading.
     */
    private val loadPlacementIdQueue = ConcurrentLinkedQueue<String>()

    /**
     * AdData built at load time, keyed by placement ID. showAd reads it for the play-request log,
     * and each reload of the same placement overwrites it.
     */
    private val adDataMap = ConcurrentHashMap<String, AdData>()

    /**
     * 校验已成功加载广告对象是否过期
     */
    private var adExpiredFuture: ScheduledFuture<*>? = null
    /**
     * Collects expired ads first and removes them afterwards, so the heap is never changed while
     * it is being iterated. Expired placements get loaded=false but are not queued here. Only when
     * no showable ad remains does the job call the public loadAd, which re-queues every configured
     * placement.
     */
    private val checkAdExpiredJob = Runnable {
        val adExpiredIterator = arrayListOf<MaxAd>()
        loadedAdHighRevenueHeap.forEach {
            it.apply {
                // A loaded ad whose SDK instance no longer reports isReady counts as expired.
                val isExpired = !isAdReady(this.adUnitId)
                LogUtils.d("${tag} adUnitId=${this@MultiRewardedAd.adUnitId}, placementId=${this.adUnitId} check ad expired status. isExpired=$isExpired.")
                if(isExpired) {
                    adExpiredIterator.add(this)
                }
            }
        }
        if (adExpiredIterator.isEmpty()) {
            return@Runnable
        }
        // remove expired ad from map
        adExpiredIterator.forEach {
            val placementId : String = it.adUnitId
            LogUtils.e("${tag} adUnitId=$adUnitId, placementId=${placementId} is expired.")
            loadedPlacementIdMap[placementId] = false
            loadedAdHighRevenueHeap.remove(it)
        }
        // During a show, expired ads are still removed, but the reload waits until loadAd is
        // called from elsewhere.
        if (isShowingAd) {
            LogUtils.d("${tag} adUnitId=$adUnitId, it's showing ad, just remove loaded ad.")
            return@Runnable
        }
        // 查找有没有可用的广告，没有的话，则call loadAd
        val readyAd = findCanShowAd()
        if (null == readyAd) {
            LogUtils.d("${tag} adUnitId=$adUnitId, all loaded ad is expired, call load ad.")
            ThreadHelper.postUIThread {
                loadAd(AdLoadReasonType.AUTO_LOAD_WITH_AD_EXPIRED)
            }
        }
    }

    /**
     * One listener is shared by every placement's MaxRewardedAd. Inside it, ad.adUnitId is the
     * placement ID, while the class field adUnitId is the outer unit passed to BeanUtils and the
     * logs.
     */
    private val maxRewardedAdListener = object : MaxRewardedAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            val placementId = ad.adUnitId
            LogUtils.d("${tag} callback#onAdLoaded adUnitId=${adUnitId}, placementId=${placementId}, networkName=${ad.networkName} revenue=${ad.revenue}")
            loadedPlacementIdMap[placementId] = true
            loadingPlacementIdMap[placementId] = false

            // The comparator negates revenue, so an ad with revenue 0.05 sorts before one with
            // 0.02 and showAd polls it first.
            loadedAdHighRevenueHeap.add(ad)
            val adData = BeanUtils.getAdData(adUnitId, ad)
            adDataMap[placementId] = adData

            BILogTrack.log("sdk_adloadinner",
                BIDataUtils.getAdLoadInnerSuccessData(adTypeInBI, adData, AdSessionIDManager.getAdSessionID(adData.realPlacementId)))

            // Reports success only for the first ad loaded after a loadAd call. The remaining
            // queued loads still run but stay silent to the listener.
            if (needCallbackAdLoadResult) {
                needCallbackAdLoadResult = false
                listener.onAdLoaded(adData)
            }

            // adExpiredFuture is only assigned here, so at most one expiry job is scheduled per
            // instance.
            if (AdConfig.getInstance().isEnableAdExpiredScheduled && adExpiredFuture == null) {
                LogUtils.d("$tag, adUnitId=$adUnitId, start adExpiredJob.")
                adExpiredFuture = ThreadHelper.scheduleWithFixedDelay(30, 30, TimeUnit.SECONDS, checkAdExpiredJob)
            }

            // 加载下一个广告
            loadAdQueue(AdLoadReasonType.AUTO_LOAD_WITH_MULTI_AD)
        }

        // Only the loading flag is cleared here. loadedPlacementIdMap is untouched, so the
        // placement can be queued again by the next loadAd.
        override fun onAdLoadFailed(placementId: String, error: MaxError) {
            LogUtils.d("${tag} callback#onAdLoadFailed adUnitId=${adUnitId}, placementId=${placementId}")

            loadingPlacementIdMap[placementId] = false

            val adData = BeanUtils.getAdData(adUnitId, placementId)
            val wellevexAdError = BeanUtils.getWellevexAdError(error)

            BILogTrack.log("sdk_adloadinner",
                BIDataUtils.getAdLoadInnerFailedData(adTypeInBI, adData, wellevexAdError, AdSessionIDManager.getAdSessionID(adData.realPlacementId)))

            // Failure is reported only when this was the last queued placement. Example: with
            // queue [a, b], a fails while b is still queued, so nothing is reported and b loads
            // next. If b then fails too, onAdLoadFailed carries b's data. If any ad loaded
            // earlier, the flag is already false and nothing is reported.
            if (needCallbackAdLoadResult && loadPlacementIdQueue.isEmpty()) {
                // 如果全部加载失败了，则callback加载失败
                needCallbackAdLoadResult = false
                listener.onAdLoadFailed(adData, wellevexAdError)
            }
            // 加载下一个广告
            loadAdQueue(AdLoadReasonType.AUTO_LOAD_WITH_MULTI_AD)
        }

        override fun onAdDisplayed(ad: MaxAd) {
            LogUtils.d("${tag} callback#onAdDisplayed adUnitId=${adUnitId}, placementId=${ad.adUnitId}")
            listener.onAdShow(BeanUtils.getAdData(adUnitId,ad))
            AnrUtils.updateAdCurrentInfo(context, Mediation.MAX.label, ad.networkName, "rewarded_video", ad.creativeId)
        }

        // showAd already set this placement's loaded flag to false, so the placement is eligible
        // to be queued again.
        override fun onAdHidden(ad: MaxAd) {
            isShowingAd = false

            val placementId = ad.adUnitId
            LogUtils.d("${tag} callback#onAdHidden adUnitId=${adUnitId}, placementId=${placementId}")

            // It is queued only while some load is in flight, because that load's callback calls
            // loadAdQueue and drains the queue. With nothing loading, queuing it here would leave
            // it waiting, so it is left for the next loadAd call.
            if (loadingQueueIsNotEmpty()) {
                LogUtils.d("${tag} loading queue is not empty, add placementId=${placementId} to adUnitId=${adUnitId} loadQueue")
                addLoadPlacementIdQueue(placementId)
            }
            listener.onAdClose(BeanUtils.getAdData(adUnitId,ad))
        }

        override fun onAdClicked(ad: MaxAd) {
            val placementId = ad.adUnitId
            LogUtils.d("${tag} callback#onAdClicked adUnitId=${adUnitId}, placementId=${placementId}")
            listener.onAdClicked(BeanUtils.getAdData(adUnitId, ad))
        }

        // Same requeue rule as onAdHidden. The failed ad was already removed from the heap by
        // showAd.
        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            isShowingAd = false

            val placementId = ad.adUnitId
            LogUtils.d("${tag} callback#onAdDisplayFailed adUnitId=${adUnitId}, placementId=${placementId}")
            if (loadingQueueIsNotEmpty()) {
                LogUtils.d("${tag} loading queue is not empty, add placementId=${placementId} to adUnitId=${adUnitId} loadQueue")
                addLoadPlacementIdQueue(placementId)
            }
            listener.onAdShowFailed(BeanUtils.getAdData(adUnitId, ad), BeanUtils.getWellevexAdError(error))
        }

        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
            LogUtils.d("${tag} callback#onUserRewarded adUnitId=${adUnitId}, placementId=${ad.adUnitId}")
            listener.onUserRewarded(BeanUtils.getAdData(adUnitId, ad), BeanUtils.getRewardItem(reward))
        }
    }

    /**
     * Attached in showAd only to the instance that is about to be shown.
     */
    private val maxAdRevenueListener = MaxAdRevenueListener { ad ->
        LogUtils.d("${tag} callback#onAdRevenuePaid adUnitId=${adUnitId}, placementId=${ad.adUnitId}, revenue=${ad.revenue}")
        listener.onAdValue(BeanUtils.getAdData(adUnitId, ad), BeanUtils.getAdValueData(ad, "rewarded_video"))
    }

    /**
     * If a ready ad already exists, the listener is told at once, yet every configured placement
     * is still queued to top up the heap. The queue is started only when no load is in flight,
     * because a running load's callback continues the queue, so loads never run in parallel.
     */
    fun loadAd(loadReasonType: AdLoadReasonType) {
        needCallbackAdLoadResult = true

        if (loadedAdHighRevenueHeap.isNotEmpty()) {
            val readyAd = findCanShowAd()
            if (null != readyAd) {
                LogUtils.d("${tag} adUnitId=${adUnitId}, had loaded=${readyAd.adUnitId}, callback adLoaded event.")
                needCallbackAdLoadResult = false
                listener.onAdLoaded(BeanUtils.getAdData(adUnitId, readyAd))
            }
        }

        // Any placement already queued, loaded or loading is filtered out by
        // addLoadPlacementIdQueue below.
        val adMultiPlacementIDArray = AdsMultiLoadConfigManager.getAdMultiPlacementIDArray(adUnitId)

        val sb = StringBuilder()
        for (id in adMultiPlacementIDArray) {
            sb.append(id).append(", ")
        }
        LogUtils.d("${tag} adUnitId=${adUnitId}, update placementIDArray = $sb")

        for (id in adMultiPlacementIDArray) {
            addLoadPlacementIdQueue(id)
        }
        if (loadingQueueIsNotEmpty()) {
            LogUtils.d("${tag} adUnitId=${adUnitId}, call loadAd, current is loading ad, don't call loadAdQueue")
            return
        }
        LogUtils.d("${tag} adUnitId=${adUnitId}, call loadAd, call loadAdQueue")
        loadAdQueue(loadReasonType)
    }

    /**
     * Blank IDs are ignored, and so are duplicates in the queue and placements that are currently
     * loaded or loading.
     */
    private fun addLoadPlacementIdQueue(placementId : String?) {
        if (placementId.isNullOrBlank()) {
            return
        }
        if (loadPlacementIdQueue.contains(placementId)) {
            LogUtils.d("$tag adUnitId=$adUnitId, placementId=$placementId addLoadPlacementIdQueue fail, already in load queue.")
            return
        }
        if (loadedPlacementIdMap[placementId] == true) {
            LogUtils.d("$tag adUnitId=$adUnitId, placementId=$placementId addLoadPlacementIdQueue fail, already loaded.")
            return
        }
        if (loadingPlacementIdMap[placementId] == true) {
            LogUtils.d("$tag adUnitId=$adUnitId, placementId=$placementId addLoadPlacementIdQueue fail, it's loading.")
            return
        }
        loadPlacementIdQueue.add(placementId)
        LogUtils.d("$tag adUnitId=$adUnitId, placementId=$placementId addLoadPlacementIdQueue success")
    }

    /**
     * Polls until one placement is actually handed to loadAd, skipping blank IDs and loaded ones,
     * so each call starts at most one load. If loadAd returns early because the placement is
     * already loading, that ID has left the queue and nothing else starts on this call.
     */
    private fun loadAdQueue(loadReasonType: AdLoadReasonType) {
        printLoadAdQueue()
        while (loadPlacementIdQueue.isNotEmpty()) {
            val poll : String? = loadPlacementIdQueue.poll()
            if (poll.isNullOrBlank()) {
                LogUtils.d("$tag illegal placementId.")
                continue
            }
            if (loadedPlacementIdMap[poll] == true) {
                LogUtils.d("$tag adUnitId=$adUnitId, placementId=$poll, the ad had loaded")
                continue
            }
            loadAd(poll, loadReasonType)
            break
        }
    }

    private fun printLoadAdQueue() {
        val sb = StringBuilder()
        sb.append('[')
        loadPlacementIdQueue.forEach {
            sb.append(it)
            sb.append(',')
        }
        sb.append(']')
        LogUtils.d("${tag} adUnitId=${adUnitId} print loadAdQueue => $sb")
    }

    /**
     * Marks the placement as loading before the request. It also sets the shared listener on the
     * SDK instance for this placement and saves a new session ID, which the callbacks and showAd
     * read back with getAdSessionID.
     */
    private fun loadAd(placementId : String, adLoadReasonType: AdLoadReasonType) {
        LogUtils.d("${tag} load adUnitId=${adUnitId}, placementId=$placementId")
        if (placementId.isBlank()) {
            LogUtils.d("${tag} placementId is blank.")
            return
        }

        if (loadingPlacementIdMap[placementId] == true) {
            LogUtils.d("$tag adUnitId=$adUnitId, placementId=$placementId is loading.")
            return
        }
        loadingPlacementIdMap[placementId] = true
        val rewardedAd = MaxRewardedAd.getInstance(placementId)
        rewardedAd.setListener(maxRewardedAdListener)

        BILogTrack.log("sdk_adrequestinner",
            BIDataUtils.getAdRequestInnerData(adTypeInBI, adUnitId, placementId, AdSessionIDManager.generateAndSaveAdSessionID(placementId), adLoadReasonType))
        ThreadHelper.postUIThread {
            rewardedAd.loadAd()
        }
    }

    /**
     * With an empty heap, the error is AD_LOADING while placements are still queued and
     * AD_NOT_LOADED otherwise. Ads are polled highest revenue first. Example: heap [0.05 expired,
     * 0.02 ready] drops 0.05, sets its loaded flag to false, then shows 0.02. Every polled ad
     * leaves the heap, including the one that is shown.
     */
    fun showAd() {
        if (loadedAdHighRevenueHeap.isEmpty()) {
            if (loadPlacementIdQueue.isNotEmpty()){
                listener.onAdShowFailed(BeanUtils.getAdData(adUnitId, ""), WellevexAdError(ErrorCode.AD_LOADING, "ad is loading"))
            }else{
                listener.onAdShowFailed(BeanUtils.getAdData(adUnitId, ""), WellevexAdError(ErrorCode.AD_NOT_LOADED, "ad is not loaded"))
            }
            return
        }

        var rewardedAd : MaxRewardedAd? = null
        while(loadedAdHighRevenueHeap.isNotEmpty()) {
            val poll : MaxAd = loadedAdHighRevenueHeap.poll() ?: continue
            val ad = MaxRewardedAd.getInstance(poll.adUnitId)
            if (null != ad && ad.isReady) {
                rewardedAd = ad
                break
            }
            loadedPlacementIdMap[poll.adUnitId] = false
        }

        if (null == rewardedAd) {
            listener.onAdShowFailed(BeanUtils.getAdData(adUnitId, ""), WellevexAdError(ErrorCode.AD_NOT_READY, "ad is not ready"))
            return
        }

        // The ad being shown has left the heap, so its placement is marked not loaded and can be
        // requeued after it closes.
        loadedPlacementIdMap[rewardedAd.adUnitId] = false

        rewardedAd.setRevenueListener(maxAdRevenueListener)

        LogUtils.d("${tag} show adUnitId=${adUnitId}, placementId=${rewardedAd.adUnitId}")
        // Set before the show is posted, so isShowing already reports true during the gap before
        // the UI thread runs it.
        isShowingAd = true
        val adData = adDataMap[rewardedAd.adUnitId]
        BILogTrack.log("sdk_adplayrequest", BIDataUtils.getAdPlayRequest(adTypeInBI, adData, AdSessionIDManager.getAdSessionID(rewardedAd.adUnitId)))

        ThreadHelper.postUIThread {
            rewardedAd.showAd(context)
        }
    }

    /**
     * Read-only scan that returns the first ready ad in the queue's iteration order. For
     * PriorityBlockingQueue that order is not guaranteed to be revenue order.
     */
    private fun findCanShowAd(): MaxAd? {
        loadedAdHighRevenueHeap.forEach {
            val placementId = it.adUnitId
            if (placementId.isNullOrBlank()) {
                return@forEach
            }
            val maxRewardedAd = MaxRewardedAd.getInstance(placementId)
            if (maxRewardedAd.isReady) {
                return it
            }
        }
        return null
    }

    val isReady: Boolean
        get() = findCanShowAd() != null

    val isShowing: Boolean
        get() = isShowingAd


    /**
     * Lets the owner clear the showing flag when no hide or display-failed callback will arrive.
     */
    fun unsetShowing() {
        LogUtils.d("${tag} adUnitId=$adUnitId unsetShowing")
        isShowingAd = false
    }

    /**
     * Scans loadingPlacementIdMap, not loadPlacementIdQueue. It returns true if any placement has
     * a load in flight.
     */
    private fun loadingQueueIsNotEmpty(): Boolean {
        loadingPlacementIdMap.forEach {
            if (it.value) {
                return true
            }
        }
        return false
    }

    private fun isAdReady(placementId: String): Boolean{
        return MaxRewardedAd.getInstance(placementId).isReady
    }

}
