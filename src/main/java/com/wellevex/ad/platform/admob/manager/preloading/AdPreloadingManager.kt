/*
 * Drives AdMob's preload API for interstitial and rewarded ad units, and acts as both the
 * interstitial and the rewarded manager on top of it. Unit IDs collect in two lists that only
 * grow. Each call that adds a new ID rebuilds a PreloadConfiguration for every tracked ID and
 * restarts preloading with one shared callback. That callback turns availability events into
 * AdData for the registered load listener, plus a BI record. Showing, paid events and resume
 * handling are passed to the two per-format managers, and startPreloading builds the config
 * snapshot that its switch check reads.
 */
package com.wellevex.ad.platform.admob.manager.preloading

import android.app.Activity
import android.content.Context

import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.preload.PreloadCallback
import com.google.android.gms.ads.preload.PreloadConfiguration
import com.google.android.gms.ads.rewarded.RewardedAd
import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.AdLoadReasonType
import com.wellevex.ad.config.AdConfig
import com.wellevex.ad.config.AdPreloadingConfig
import com.wellevex.ad.config.AdServerPreloadingConfig
import com.wellevex.ad.listener.OnAdPaidEventListener
import com.wellevex.ad.listener.OnInterstitialAdListener
import com.wellevex.ad.listener.OnRewardedAdLoadListener
import com.wellevex.ad.listener.OnRewardedAdShowListener
import com.wellevex.ad.log.BIDataUtils
import com.wellevex.ad.log.bi.BILogTrack
import com.wellevex.ad.platform.admob.manager.AdRequestCreator
import com.wellevex.ad.platform.admob.utils.TransUtils
import com.wellevex.ad.platform.protocol.manager.IInterstitialAdManager
import com.wellevex.ad.platform.protocol.manager.IRewardedAdManager
import com.wellevex.ad.utils.LogUtils

import kotlin.jvm.JvmStatic

/**
 * Requests interstitial and rewarded ads through AdMob ad preloading,
 * reports BI events and forwards load callbacks to the registered listeners.
 */
object AdPreloadingManager : IInterstitialAdManager, IRewardedAdManager {

    /**
     * Prefix placed at the start of every log message written by this object.
     */
    private const val tag = "Admob Preloading,"

    /**
     * Snapshot copied from AdConfig on the first startPreloading call; isPreloadIsOpen returns
     * false while it is still null.
     */
    private var adPreloadingConfig: AdPreloadingConfig? = null

    // Preload the list of interstitial ad units IDs
    private val preloadInterstitialUnitIdList = ArrayList<String>()

    // Preload the list of reward type ad units IDs
    private val preloadRewardUnitIdList = ArrayList<String>()

    /**
     * Receives onAdLoaded from the preload callback for interstitial units; it is assigned in
     * setInterstitialAdListener.
     */
    private var interstitialAdLoadListener: OnInterstitialAdListener? = null

    private var rewardedAdLoadListener: OnRewardedAdLoadListener? = null


    /**
     * Per-format managers that own showing, paid events and resume handling, while this object
     * keeps only the loading state.
     */
    private val interstitialManager = AdPreloadingInterstitialManager()

    private val rewardedManager = AdPreloadingRewardedManager()

    /**
     * BI ad type values computed once; 1 and 2 are the same codes that getAdLoadedStatus pairs
     * with interstitial and rewarded units.
     */
    private val intBIAdType = BIDataUtils.getAdType(1)

    private val rvBIAdType = BIDataUtils.getAdType(2)

    /**
     * Start preloading incoming ads, requiring only the activity and ads ID items to be passed in.
     */
    @JvmStatic
    fun startPreloading(activity: Activity, interstitialUnitIds: Array<String>?, rewardedUnitIds: Array<String>?) {
        LogUtils.d("$tag call start preloading")
        // The snapshot has to exist before the BI report below, so the report and the switch check
        // read the same configuration.
        checkAdPreloadingConfig()
        // Report configuration information
        BILogTrack.log(
            "sdk_adpreloading",
            BIDataUtils.getAdPreloadingData(adPreloadingConfig)
        )
        // When the switch is off, the passed unit IDs are not recorded and no preload request
        // starts.
        if (!isPreloadIsOpen()) {
            LogUtils.d("$tag The ad preloading is close or no config.")
            return
        }
        startAdmobPreloading(activity, interstitialUnitIds, rewardedUnitIds)
    }

    private fun checkAdPreloadingConfig() {
        // Copies only once, so later changes in AdConfig are not picked up. Values are copied into
        // new objects rather than sharing the configuration instances.
        if (adPreloadingConfig == null) {
            val adConfig = AdConfig.getInstance()
            val configManager = adConfig.adPreloadingConfig
            adPreloadingConfig = AdPreloadingConfig().apply {
                configType = configManager.configType
                // The server part is copied only when AdConfig provides one.
                configManager.serverPreloadingConfig?.let { serverConfig ->
                    this.serverPreloadingConfig = AdServerPreloadingConfig().apply {
                        this.preloadingSwitch = serverConfig.preloadingSwitch
                        this.interstitialAdBufferSize = serverConfig.interstitialAdBufferSize
                        this.rewardedAdBufferSize = serverConfig.rewardedAdBufferSize
                    }
                }
            }
        }
    }

    /**
     * Adds unseen, non-blank IDs to the tracked lists, then submits every tracked ID, not only the
     * new ones. Example: first call [A] requests A; a second call [A, B] requests A and B; a third
     * call [A] adds nothing and returns early.
     */
    private fun startAdmobPreloading(activity: Activity, interstitialUnitIds: Array<String>?, rewardedUnitIds: Array<String>?) {
        // Whether to re-preload, default to not re-preload
        var isNeedReLoad = false
        // Add the preloaded 插屏 unitIds to the cached list
        interstitialUnitIds?.forEach { unitId ->
            // Only process non-empty advertisements
            if (!unitId.isNullOrBlank()) {
                // Check if the unitId is already cached
                if (!preloadInterstitialUnitIdList.contains(unitId)) {
                    LogUtils.d("$tag add interstitial unitId = $unitId")
                    preloadInterstitialUnitIdList.add(unitId)
                    // One new ID of either format is enough to re-submit the whole set for both
                    // formats.
                    isNeedReLoad = true
                    BILogTrack.log(
                        "sdk_adrequestinner",
                        BIDataUtils.getAdRequestInnerData(intBIAdType, unitId, null, AdLoadReasonType.AD_PRELOADING, true)
                    )
                }
            }
        }
        // Add the preloaded 激励 unitIds to the cache list
        rewardedUnitIds?.forEach { unitId ->
            // Only process non-empty advertisements
            if (!unitId.isNullOrBlank()) {
                // Check if the unitId is already cached
                if (!preloadRewardUnitIdList.contains(unitId)) {
                    LogUtils.d("$tag add reward unitId = $unitId")
                    preloadRewardUnitIdList.add(unitId)
                    isNeedReLoad = true
                    BILogTrack.log(
                        "sdk_adrequestinner",
                        BIDataUtils.getAdRequestInnerData(rvBIAdType, unitId, null, AdLoadReasonType.AD_PRELOADING, true)
                    )
                }
            }
        }
        // Check if it needs to be loaded again, if not, it will not be requested
        if (!isNeedReLoad) {
            // Duplicate or blank IDs alone never restart preloading, so repeated load calls with
            // the same IDs cost no request.
            LogUtils.d("$tag the ad Preloading ids is not changed, ignore.")
            return
        }

        // Request preloading ads
        val requestList = ArrayList<PreloadConfiguration>()
        // Read configuration cache size, set default value to 1 if unassigned
        var interstitialBufferSize = 1
        var rewardedBufferSize = 1
        val adServerPreloadingConfig = adPreloadingConfig?.serverPreloadingConfig
        // Sizes below 1 fall back to 1; for example, a configured 3 gives 3 and a configured 0
        // gives 1.
        if (null != adServerPreloadingConfig && adServerPreloadingConfig.interstitialAdBufferSize >= 1) {
            interstitialBufferSize = adServerPreloadingConfig.interstitialAdBufferSize
        }
        if (null != adServerPreloadingConfig && adServerPreloadingConfig.rewardedAdBufferSize >= 1) {
            rewardedBufferSize = adServerPreloadingConfig.rewardedAdBufferSize
        }
        LogUtils.d("$tag The ad preloading is open, start preloading.InterstitialBufferSize = $interstitialBufferSize, RewardedBufferSize = $rewardedBufferSize")
        // One builder is shared by both log lines and cleared in between.
        val log = StringBuilder("InterstitialAd:")
        // Construct the preloaded插屏 list
        preloadInterstitialUnitIdList.forEach { unitId ->
            log.append(unitId).append(",")
            // Each unit gets its own freshly built AdRequest made from the passed activity.
            requestList.add(
                PreloadConfiguration.Builder(unitId, AdFormat.INTERSTITIAL)
                    .setBufferSize(interstitialBufferSize)
                    .setAdRequest(AdRequestCreator.createAdRequest(activity).build()).build()
            )

        }
        LogUtils.d("$tag $log")
        // Clearing keeps the interstitial IDs out of the rewarded log line.
        log.clear()

        log.append("RewardAd:")
        // Construct the preloaded 激励 list
        preloadRewardUnitIdList.forEach { unitId ->
            log.append(unitId).append(",")
            requestList.add(
                PreloadConfiguration.Builder(unitId, AdFormat.REWARDED)
                    .setBufferSize(rewardedBufferSize)
                    .setAdRequest(AdRequestCreator.createAdRequest(activity).build()).build()
            )
        }
        LogUtils.d("$tag $log")
        // Start preloading
        MobileAds.startPreload(activity, requestList, preloadCallback)
    }

    /**
     * True only when the snapshot and its server part both exist and preloadingSwitch equals 1.
     */
    @JvmStatic
    fun isPreloadIsOpen(): Boolean {
        // Whether to enable preloading
        return adPreloadingConfig != null && adPreloadingConfig?.serverPreloadingConfig != null && adPreloadingConfig?.serverPreloadingConfig?.preloadingSwitch == 1
    }

    // 将游戏Activity的onResume转发给插屏和激励的预加载管理器
    fun handleGameActivityOnResume() {
        interstitialManager.handleGameActivityOnResume()
        rewardedManager.handleGameActivityOnResume()
    }

    /**
     * Returns 1 when a tracked unit has an ad ready, and 3 when it is tracked but has none ready.
     * It returns 2 for a blank ID, an untracked ID or an adType other than 1 or 2. Example:
     * rewarded unit R is tracked but its buffer is empty, so the result is 3.
     */
    @JvmStatic
    fun getAdLoadedStatus(context: Context, adUnitId: String?, adType: Int): Int {
        // Check if unitId is valid
        if (adUnitId == null || adUnitId.isBlank()) {
            return 2
        }
        if (adType == 1) {
            if (!preloadInterstitialUnitIdList.contains(adUnitId)) {
                // Not handled by the preloading module
                return 2
            }
        } else if (adType == 2) {
            if (!preloadRewardUnitIdList.contains(adUnitId)) {
                // Not handled by the preloading module
                return 2
            }
        }
        // For an adType outside 1 and 2 both membership checks are skipped, and the final else
        // returns 2.
        if (adType == 1) {
            if (InterstitialAd.isAdAvailable(context, adUnitId)) {
                // Has been loaded
                return 1
            } else {
                return 3
            }
        } else if (adType == 2) {
            if (RewardedAd.isAdAvailable(context, adUnitId)) {
                // Has been loaded
                return 1
            } else {
                return 3
            }
        } else {
            return 2
        }

    }

    /**
     * 预加载回调中，返回预加载事件的发生和相关信息
     */
    private val preloadCallback = object : PreloadCallback() {
        // Builds AdData with an empty second argument and flags it as preloaded before notifying
        // the listener. Formats other than interstitial and rewarded produce no listener call and
        // no BI event.
        override fun onAdsAvailable(preloadConfiguration: PreloadConfiguration) {
            // Ad available
            val adFormat = preloadConfiguration.adFormat
            val unitId = preloadConfiguration.adUnitId
            LogUtils.d("$tag onAdsAvailable callback: $adFormat, $unitId")
            val adData = AdData(preloadConfiguration.adUnitId, "")
            adData.currentAdapterResponseInfo = TransUtils.transResponseInfo(null, null, true)
            adData.isPreloading = true
            // The BI event is logged after the listener call, whether or not a listener is set.
            if (preloadConfiguration.adFormat == AdFormat.INTERSTITIAL) {
                interstitialAdLoadListener?.onAdLoaded(adData)
                BILogTrack.log(
                    "sdk_adloadinner",
                    BIDataUtils.getAdLoadInnerSuccessData(
                        BIDataUtils.getAdType(1),
                        adData,
                        null
                    )
                )
            } else if (preloadConfiguration.adFormat == AdFormat.REWARDED) {
                rewardedAdLoadListener?.onRewardedAdLoaded(adData)
                BILogTrack.log(
                    "sdk_adloadinner",
                    BIDataUtils.getAdLoadInnerSuccessData(
                        BIDataUtils.getAdType(2),
                        adData,
                        null
                    )
                )
            }
        }

        // Only logs; no listener is told when a unit's buffer runs out.
        override fun onAdsExhausted(preloadConfiguration: PreloadConfiguration) {
            // Ad usage exhausted
            val adFormat = preloadConfiguration.adFormat
            val unitId = preloadConfiguration.adUnitId
            LogUtils.d("$tag onAdsExhausted callback: $adFormat, $unitId")

        }
    }

    // 激励广告======================

    override fun setRewardedAdLoadListener(loadListener: OnRewardedAdLoadListener) {
        // Used only by preloadCallback when a rewarded ad becomes available.
        rewardedAdLoadListener = loadListener
    }

    override fun setRewardedAdShowListener(showListener: OnRewardedAdShowListener) {
        // Set the callback for advertising impressions
        rewardedManager.setRewardedAdShowListener(showListener)
    }

    /**
     * Every requested ID is reported as sdk_adrequest before the Activity check, even if it is
     * already tracked. A non-Activity context therefore logs the requests but tracks nothing. This
     * path does not consult isPreloadIsOpen.
     */
    override fun loadRewardedAd(context: Context, adUnitIds: List<String>?) {
        adUnitIds?.forEach { unitId ->
            BILogTrack.log(
                "sdk_adrequest",
                BIDataUtils.getGameCallAdRequestData(rvBIAdType, unitId, true)
            )
        }
        if (context is Activity) {
            LogUtils.d("$tag loadRewarded and call startPreloading")
            // Passing null for interstitials leaves that list unchanged, but a new rewarded ID
            // still re-submits all tracked IDs of both formats.
            startAdmobPreloading(context, null, adUnitIds?.toTypedArray())
        } else {
            LogUtils.d("$tag loadRewardedAd the context is not Activity")
        }

    }

    override fun showRewardedAd(activity: Activity, adUnitId: String?) {
        rewardedManager.showRewardedAd(activity, adUnitId)
    }

    override fun getLoadedRewardedAdList(context: Context): List<String> {
        // Only tracked IDs with an ad ready now are returned, in insertion order.
        val resultList = ArrayList<String>()
        preloadRewardUnitIdList.forEach { unitId ->
            if (RewardedAd.isAdAvailable(context, unitId)) {
                resultList.add(unitId)
            }
        }
        return resultList
    }
    //插屏广告============

    override fun loadInterstitialAd(context: Context, adUnitIds: List<String>?) {
        // Reported the same way as rewarded requests, before the Activity check and without the
        // switch check.
        adUnitIds?.forEach { unitId ->
            BILogTrack.log(
                "sdk_adrequest",
                BIDataUtils.getGameCallAdRequestData(intBIAdType, unitId, true)
            )
        }
        if (context is Activity) {
            LogUtils.d("$tag loadInterstitialAd and call startPreloading")
            // Passing null for rewarded units leaves that list unchanged, while a new interstitial
            // ID re-submits every tracked ID.
            startAdmobPreloading(context, adUnitIds?.toTypedArray(), null)
        } else {
            LogUtils.d("$tag loadInterstitialAd the context is not Activity")
        }
    }

    override fun showInterstitialAd(activity: Activity, adUnitId: String?) {
        interstitialManager.showInterstitialAd(activity, adUnitId)
    }

    override fun getAdLoadedStatus(adUnitId: String?): Int {
        // Returns 2 for any ID; the overload that takes a Context performs the real lookup.
        return 2
    }

    override fun getLoadedInterstitialAdList(context: Context): List<String> {
        // Only tracked interstitial IDs that currently have an ad available are returned, in
        // insertion order.
        val resultList = ArrayList<String>()
        preloadInterstitialUnitIdList.forEach { unitId ->
            if (InterstitialAd.isAdAvailable(context, unitId)) {
                resultList.add(unitId)
            }
        }
        return resultList
    }

    /**
     * The same listener object receives both load and show notifications.
     */
    override fun setInterstitialAdListener(listener: OnInterstitialAdListener) {
        // Set the notification for advertisement loading
        this.interstitialAdLoadListener = listener
        // Set the notification for ad display
        interstitialManager.setInterstitialAdShowListener(listener)
    }

    override fun setOnPaidEventListener(listener: OnAdPaidEventListener) {
        // One paid-event listener is shared by both formats.
        interstitialManager.setOnPaidEventListener(listener)
        rewardedManager.setOnPaidEventListener(listener)
    }

}
