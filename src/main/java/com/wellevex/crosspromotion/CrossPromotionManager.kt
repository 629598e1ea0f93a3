package com.wellevex.crosspromotion

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.text.TextUtils
import android.util.Log
import com.wellevex.common.debugview.DebugViewManager
import com.wellevex.common.debugview.LogType
import com.wellevex.common.utils.AppUtils
import com.wellevex.common.utils.SecurityUtils
import com.wellevex.crosspromotion.ad.AdController
import com.wellevex.crosspromotion.ad.h5.H5AdManager
import com.wellevex.crosspromotion.ad.h5.view.H5AdDialog
import com.wellevex.crosspromotion.ad.interstitial.impl.InterstitialAdManager2
import com.wellevex.crosspromotion.ad.interstitial.view.InterstitialAdDialog
import com.wellevex.crosspromotion.ad.interstitial.view.InterstitialAdView
import com.wellevex.crosspromotion.ad.interstitial.view.VideoInterstitialAdDialog
import com.wellevex.crosspromotion.ad.reward.impl.RewardAdLoader
import com.wellevex.crosspromotion.bean.InitResultData
import com.wellevex.crosspromotion.bi.BiReporter
import com.wellevex.crosspromotion.config.SdkConfig
import com.wellevex.crosspromotion.constant.ApiUrl
import com.wellevex.crosspromotion.listener.AdListener
import com.wellevex.crosspromotion.listener.InitListener
import com.wellevex.crosspromotion.model.RewardAdSourceCallback
import com.wellevex.crosspromotion.network.CrossPromotionApi
import com.wellevex.crosspromotion.utils.CpsLog
import com.wellevex.crosspromotion.utils.DownloadCache
import com.wellevex.crosspromotion.utils.SdkLogger
import com.wellevex.crosspromotion.utils.TrackingAdListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.HashMap

/**
 * Single entry point of the SDK. Public methods delegate to private Inner versions, and load and
 * show calls are gated on a successful init with gameSwitch equal to 1.
 */
object CrossPromotionManager {

    internal val interstitialAdController = InterstitialAdManager2()
    private val rewardAdController = RewardAdLoader()
    private val h5AdController = H5AdManager()
    private val lifecycleCallbacks = InterstitialLifecycleCallbacks()
    private var adListener: TrackingAdListener? = null
    /**
     * InitCallback sets this on every successful response. While it is null, every load
     * and show call is rejected.
     */
    internal var initResult: InitResultData? = null
    /**
     * True from initSdk until InitCallback gets a response. It lets the gates tell "init still
     * running" (code 3) from "never called or failed" (code 2).
     */
    internal var initializing = false

    /**
     * Enables or disables SDK logging.
     *
     * @param enable `true` to enable logging; `false` to disable logging.
     */
    fun enableLog(enable: Boolean) {
        CpsLog.debugEnabled = enable
    }

    /**
     * Provides Application context to the SDK.
     *
     * **Important:**
     * This method must be invoked in the `Application.onCreate` method of your application.
     *
     * @param application The application.
     */
    fun onApplicationCreate(application: Application) {
        onApplicationCreateInner(application)
    }

    /**
     * Initializes Cross Promotion SDK for Android.
     *
     * @param gameId Your game ID.
     * @param gameKey Your game API key, used to sign the init request.
     * @param accountId The account ID.
     * @param listener Implement this listener to handle initialization result events.
     */
    fun initSdk(
        gameId: Int,
        gameKey: String,
        accountId: String,
        listener: InitListener
    ) {
        initSdkInner(gameId, gameKey, accountId, listener)
    }

    /**
     * Sets the ad listener. This callback will be triggered for all ad events.
     *
     * @param listener The callback which will be triggered for all events.
     */
    fun setAdListener(listener: AdListener) {
        setAdListenerInner(listener)
    }

    /**
     * Loads the interstitial ad. The ad will not show on the screen.
     *
     * @param needIcon Indicates whether an icon is requested.
     */
    fun loadInterstitialAd(needIcon: Boolean) {
        loadInterstitialAdInner(needIcon)
    }

    /**
     * Returns `true` if there is an ad loaded in the SDK for this ad type.
     *
     * @return `true` if the interstitial ad is ready to be shown, `false` otherwise.
     */
    fun canShowInterstitialAd(): Boolean {
        return canShowInterstitialAdInner()
    }

    /**
     * Returns the current state of the interstitial ad unit.
     *
     * @return `1` while loading, `2` if an ad with display type 5 is loaded, `3` if an ad with
     * another display type is loaded, `0` if nothing is loaded.
     */
    fun getInterstitialAdState(): Int {
        return getInterstitialAdStateInner()
    }

    /**
     * Shows the loaded interstitial ad.
     *
     * @param activity Your game Activity.
     * @param mute Determines whether playback will be muted or with sound.
     */
    fun showInterstitialAd(activity: Activity, mute: Boolean) {
        showInterstitialAdInner(activity, mute)
    }

    /**
     * Requests the ad source for the game task.
     *
     * @param needIcon Indicates whether an icon is requested.
     */
    fun loadGameTask(needIcon: Boolean) {
        loadGameTaskInner(needIcon)
    }

    /**
     * Attempts to start the game task.
     *
     * @param activity The activity which is used for opening the task.
     */
    fun startGameTask(activity: Activity) {
        startGameTaskInner(activity)
    }

    /**
     * Returns `true` if a legal ad source for the game task is loaded in the SDK.
     *
     * @return `true` if the game task can be started, `false` otherwise.
     */
    fun canStartGameTask(): Boolean {
        return canStartGameTaskInner()
    }

    /**
     * Attempts to load H5 ad units for holding an H5 web page with the given ID.
     *
     * An H5 ad unit loaded through this method will not show on the screen.
     *
     * @param spaceId  ID of H5 ad unit.
     */
    fun loadH5Ad(spaceId: Int) {
        loadH5AdInner(spaceId)
    }

    /**
     * Returns `true` if there is an H5 ad ready in the SDK for this given H5 ad unit ID.
     *
     * @param spaceId  ID of H5 ad unit.
     */
    fun canShowH5Ad(spaceId: Int): Boolean {
        return canShowH5AdInner(spaceId)
    }

    /**
     * Shows an H5 ad associated with the given H5 ad unit ID on the screen using a dialog.
     *
     * @param activity Your game Activity.
     * @param spaceId ID of H5 ad unit.
     */
    fun showH5Ad(activity: Activity, spaceId: Int) {
        showH5AdInner(activity, spaceId)
    }

    /**
     * Unregisters the lifecycle callbacks and clears the loaded interstitial and H5 ads.
     *
     * @param activity Any activity of the application.
     */
    fun releaseSDK(activity: Activity) {
        releaseSDKInner(activity)
    }

    /**
     * Set the background opacity of ad dialogs.
     *
     * **Note:** The opacity should be from 0 to 1; other values fall back to 0.5.
     *
     * @param opacity The opacity of background.
     */
    fun setAdDialogBackgroundOpacity(opacity: Float) {
        var adjustedOpacity = opacity
        // Values outside [0, 1], including NaN, are replaced. For example, 1.2 becomes 0.5.
        if (opacity.toDouble() !in 0.0..1.0) {
            CpsLog.w("SetAdDialogBackgroundOpacity, the opacity is $opacity is not in [0, 1]. Use default value.")
            adjustedOpacity = 0.5f
        }
        SdkConfig.opacity = adjustedOpacity
    }

    private fun initSdkInner(
        gameId: Int,
        gameKey: String,
        accountId: String,
        listener: InitListener
    ) {
        BiReporter.commonParams["game_id"] = gameId
        BiReporter.commonParams["account_id"] = accountId
        BiReporter.logEvent("ad_sdk_init", null)
        // Set before the request goes out, so load and show calls made while it is pending report
        // code 3 rather than 2.
        initializing = true
        SdkConfig.gameId = gameId
        // Must come before the signature below, which reads the key back from SdkConfig.secretKey.
        SdkConfig.secretKey = gameKey
        SdkConfig.appId = accountId
        DownloadCache.initCache(SdkConfig.appContext)
        val callback = InitCallback(listener)
        val params = CrossPromotionApi.commonParams()
        val headers = HashMap<String, String>()
        // The request body is signed with the game key
        val json = JSONObject(params)
        val sign = SecurityUtils.HMAC_SHA256(SdkConfig.secretKey, json.toString())
        headers["Nosdk-Sign"] = sign
        // The response arrives through InitCallback, which clears initializing on both success and
        // failure.
        CrossPromotionApi.post(ApiUrl.initUrl, headers, params, callback)
    }

    private fun onApplicationCreateInner(application: Application) {
        // Only the main process, whose name equals the package name, sets up the SDK. Other
        // processes, or a null process name, skip all setup, including the lifecycle callbacks.
        val processName = AppUtils.getCurrentProcessName(application)
        val packageName = application.packageName
        if (TextUtils.equals(processName, packageName)) {
            SdkConfig.init(application)
            BiReporter.init(application)
            // The UDID is fetched off the calling thread. Until that finishes, SdkConfig.udid
            // and the udid BI param are unset.
            GlobalScope.launch { application.loadUdid() }
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        }
    }

    private fun setAdListenerInner(adListener: AdListener) {
        // One tracking wrapper is shared by the manager and all three controllers, so a later call
        // replaces the listener everywhere.
        val trackingAdListener = TrackingAdListener(adListener)
        CrossPromotionManager.adListener = trackingAdListener
        interstitialAdController.listener = trackingAdListener
        rewardAdController.adListener = trackingAdListener
        h5AdController.adListener = trackingAdListener
    }

    private fun loadInterstitialAdInner(needIcon: Boolean) {
        // The ad_load event is logged even when the init gate then rejects the request.
        val params = hashMapOf<String, Any?>("ad_type" to 1, "ad_space_id" to 0)
        BiReporter.logEvent("ad_load", params)
        if (!checkInitialized(1, 0)) {
            return
        }
        interstitialAdController.loadAd(needIcon)
    }

    private fun canShowInterstitialAdInner(): Boolean {
        // Only checks that a source is held. It ignores loading and whether a dialog is already
        // showing.
        return interstitialAdController.adSourceData != null
    }

    private fun getInterstitialAdStateInner(): Int {
        // Loading takes precedence: a held ad still reports 1 while a new load is in flight.
        if (interstitialAdController.loading) {
            return 1
        }
        val adSourceData = interstitialAdController.adSourceData
        if (adSourceData != null) {
            return if (adSourceData.displayType == 5) 2 else 3
        }
        return 0
    }

    private fun showInterstitialAdInner(activity: Activity, mute: Boolean) {
        if (!checkInitializedForShow(1, 0)) {
            return
        }
        // The dialog is built on the UI thread. The init check above runs on the caller's thread.
        activity.runOnUiThread { showLoadedInterstitialAd(activity, mute) }
    }

    private fun showLoadedInterstitialAd(activity: Activity, mute: Boolean) {
        val controller = interstitialAdController
        // Code 5 means a load is in flight; 4 means nothing was loaded.
        if (controller.adSourceData == null) {
            if (controller.loading) {
                controller.adListener.onAdFailedToShow(1, 5, "Ad source is loading.", 0)
            } else {
                controller.adListener.onAdFailedToShow(1, 4, "Not ad source to showing.", 0)
            }
            return
        }
        val currentDialog = controller.dialog
        // Only one interstitial at a time. A second show reports code 8 and keeps the current
        // dialog.
        if (currentDialog != null && (currentDialog as AdController).isAdShowing()) {
            Log.e("CrossPromotionSdk", "The interstitial ad is showing.")
            DebugViewManager.logWithTime(LogType.NORMAL_LOG, "The interstitial ad is showing.")
            controller.adListener.onAdFailedToShow(1, 8, "The ad is showing.", 0)
            return
        }
        var adView: InterstitialAdView? = null
        var dialog: Dialog? = null
        // Display types 1 to 3 use the plain dialog, type 5 the one that takes the mute flag
        when (controller.adSourceData?.displayType) {
            1, 3, 2 -> {
                val plainDialog = InterstitialAdDialog(activity)
                adView = plainDialog
                dialog = plainDialog
            }
            5 -> {
                val videoDialog = VideoInterstitialAdDialog(activity, mute)
                adView = videoDialog
                dialog = videoDialog
            }
        }
        // For any display type other than 1, 2, 3 or 5, dialog is null here. The stored dialog is
        // then cleared, nothing is shown, and no failure callback fires.
        controller.dialog = dialog
        if (adView != null) {
            adView.setAdListener(controller.adListener)
            adView.setSourceData(controller.adSourceData)
            adView.showAd()
        }
    }

    private fun loadGameTaskInner(needIcon: Boolean) {
        val params = hashMapOf<String, Any?>("ad_type" to 2, "ad_space_id" to 0)
        BiReporter.logEvent("ad_load", params)
        if (!checkInitialized(2, 0)) {
            return
        }
        // Only one game task request at a time. An overlapping call reports code 5 and sends no
        // new request.
        if (rewardAdController.loading) {
            rewardAdController.adListener?.onAdFailedToLoad(
                2,
                5,
                "AdRequest loading.", 0
            )
            return
        }
        // Set before the request, so a second call made before the response is rejected above.
        rewardAdController.loading = true
        val params1 = hashMapOf<String, Any?>("ad_type" to 2, "ad_space_id" to 0,
                                              "need_icon" to (if (needIcon) 1 else 0))
        BiReporter.logEvent("ad_get", params1)
        CrossPromotionApi.requestAd(
            2,
            needIcon,
            0, RewardAdSourceCallback(rewardAdController)
        )
    }

    private fun startGameTaskInner(activity: Activity) {
        if (!checkInitializedForShow(2, 0)) {
            return
        }
        val adSourceData = rewardAdController.adSourceData
        // A missing source is only logged to BI. No listener callback fires here, unlike the
        // interstitial and H5 show paths.
        if (adSourceData == null) {
            val params = hashMapOf<String, Any?>("ad_type" to 2, "error_code" to 4,
                                                 "error_msg" to "not adSource", "ad_space_id" to 0)
            BiReporter.logEvent("ad_showed_failed", params)
        } else {
            // onAdClicked fires right after the jump is started; no show event is reported for a
            // game task.
            adSourceData.jumpUrl(activity)
            rewardAdController.adListener?.onAdClicked(adSourceData)
        }
    }

    /**
     * Unlike canShowInterstitialAd, a held source must also pass isAdSourceLegal.
     */
    private fun canStartGameTaskInner(): Boolean {
        val adSourceData = rewardAdController.adSourceData
        return adSourceData != null && adSourceData.isAdSourceLegal()
    }

    private fun loadH5AdInner(spaceId: Int) {
        val params =
            hashMapOf<String, Any?>("ad_type" to 3, "ad_space_id" to spaceId)
        BiReporter.logEvent("ad_load", params)
        if (!checkInitialized(3, spaceId)) return
        h5AdController.loadAd(spaceId)
    }

    private fun canShowH5AdInner(spaceId: Int): Boolean {
        // Ads are kept per space ID, so each ID loads and is checked independently.
        return h5AdController.loadedAds.get(spaceId) != null
    }

    private fun showH5AdInner(activity: Activity, spaceId: Int) {
        if (!checkInitializedForShow(3, spaceId)) return
        activity.runOnUiThread { showLoadedH5Ad(activity, spaceId) }
    }

    private fun showLoadedH5Ad(activity: Activity, spaceId: Int) {
        val controller = h5AdController
        // The showing check is per controller, not per space. While any H5 dialog is showing,
        // every space ID gets code 8.
        if (controller.loadedAds.get(spaceId) != null) {
            val currentDialog = controller.adDialog
            if (currentDialog != null && currentDialog.isShowing) {
                Log.e("CrossPromotionSdk", "The h5 ad is showing.")
                DebugViewManager.logWithTime(LogType.NORMAL_LOG, "The h5 ad is showing.")
                controller.listenerBridge.onAdFailedToShow(3, 8, "The h5 ad is showing.", spaceId)
            } else {
                val dialog = H5AdDialog(activity)
                controller.adDialog = dialog
                dialog.setAdListener(controller.listenerBridge)
                dialog.setAdSourceData(controller.loadedAds.get(spaceId))
                dialog.showAd()
            }
        } else if (controller.loadingStates[spaceId] == true) {
            controller.listenerBridge.onAdFailedToShow(3, 5, "Ad source is loading.", spaceId)
        } else {
            controller.listenerBridge.onAdFailedToShow(3, 4, "Not ad source to showing.", spaceId)
        }
    }

    private fun releaseSDKInner(activity: Activity) {
        // Only unregisters the callbacks and clears interstitial and H5 state. The game task
        // source, the listener and the init result stay, so load and show calls still pass the
        // init gate.
        activity.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        interstitialAdController.adSourceData = null
        interstitialAdController.dialog = null
        h5AdController.loadingStates.clear()
        h5AdController.loadedAds.clear()
        h5AdController.adDialog = null
    }

    /**
     * Gate for load calls. It reports code 2 when init was not called or failed, 3 while init is
     * running, and 9 when gameSwitch is anything but 1. Returns true only when loading may go
     * ahead.
     */
    private fun checkInitialized(adType: Int, spaceId: Int): Boolean {
        if (initResult == null) {
            // A failed init also clears initializing, so it reports 2, the same as never calling
            // init.
            if (!initializing) {
                adListener?.onAdFailedToLoad(
                    adType,
                    2,
                    "Not call init or init failure.", spaceId
                )
            } else {
                adListener?.onAdFailedToLoad(
                    adType,
                    3,
                    "Doing init. Please wait for init finished.", spaceId
                )
            }
            return false
        }
        // gameSwitch reads as 0 when the init response lacks it, so a missing field turns ads off.
        if (initResult!!.gameSwitch != 1) {
            adListener?.onAdFailedToLoad(
                adType,
                9,
                "This game is close the ad.GameSwitch is close.", spaceId
            )
            return false
        }
        return true
    }

    /**
     * Same gate as checkInitialized, but failures are reported through onAdFailedToShow.
     */
    private fun checkInitializedForShow(adType: Int, spaceId: Int): Boolean {
        if (initResult == null) {
            if (!initializing) {
                adListener?.onAdFailedToShow(
                    adType,
                    2,
                    "Not call init or init failure.", spaceId
                )
            } else {
                adListener?.onAdFailedToShow(
                    adType,
                    3,
                    "Doing init. Please wait for init finished.", spaceId
                )
            }
            return false
        }
        if (initResult!!.gameSwitch != 1) {
            adListener?.onAdFailedToShow(
                adType,
                9,
                "This game is close the ad.GameSwitch is close.", spaceId
            )
            return false
        }
        return true
    }

}
