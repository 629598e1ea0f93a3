/*
 * Exposes the SDK's game-facing API as one open class, whose methods mostly pass their arguments
 * to static helpers or to managers built once init succeeds. The host calls onAppCreate from its
 * Application (main process only), which sets up the data store, config, BI common params and the
 * activity lifecycle callbacks. It then calls init with its main activity, and only
 * SdkInitializer's success callback creates the login and payment managers, applying any listeners
 * stored while they were still null. Until then login, pay and most account calls report code
 * 10001. The loginInProgress flag lives in the companion and is shared by every instance, while
 * exitSdk releases the managers so init can run again.
 */
package com.wellevex.nosdk

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.webkit.WebView
import android.widget.Toast
import com.wellevex.common.debugview.DebugViewManager
import com.wellevex.common.debugview.LogType
import com.wellevex.common.debugview.ToolsType
import com.wellevex.common.utils.AdbDebugTools
import com.wellevex.common.utils.AppUtils
import com.wellevex.common.utils.ClassCheckUtils
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.NotchUtils
import com.wellevex.common.utils.SpUtils
import com.wellevex.common.utils.ThreadHelper
import com.wellevex.common.utils.UDIDUtils
import com.wellevex.nosdk.bean.AIHelpConversationParam
import com.wellevex.nosdk.bean.AIHelpUserInfo
import com.wellevex.nosdk.bean.AgeGateItem
import com.wellevex.nosdk.bean.ChannelLoginData
import com.wellevex.nosdk.bean.CheckAgeGateResult
import com.wellevex.nosdk.bean.CreateDeeplinkData
import com.wellevex.nosdk.bean.DeepLinkPageParam
import com.wellevex.nosdk.bean.DeviceInfo
import com.wellevex.nosdk.bean.FacebookGameRequestContent
import com.wellevex.nosdk.bean.FacebookMessengerShareContent
import com.wellevex.nosdk.bean.GameContactUsParam
import com.wellevex.nosdk.bean.GameLanguage
import com.wellevex.nosdk.bean.GetAnnouncementParam
import com.wellevex.nosdk.bean.GooglePlayGamesPlayerInfo
import com.wellevex.nosdk.bean.LabelCountPair
import com.wellevex.nosdk.bean.PaymentParams
import com.wellevex.nosdk.bean.QueryOrderInfo
import com.wellevex.nosdk.bean.RequestSocialChannelTokenParam
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.bean.VibrateParam
import com.wellevex.nosdk.bean.WebOptions
import com.wellevex.nosdk.analytics.AppOnlineTimeManager
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.EventParams
import com.wellevex.nosdk.analytics.PayReportBuilder
import com.wellevex.nosdk.callback.OnCheckAgeGateListener
import com.wellevex.nosdk.callback.OnDeepLinkListener
import com.wellevex.nosdk.callback.OnFacebookShareListener
import com.wellevex.nosdk.callback.OnGetUserInfoCallback
import com.wellevex.nosdk.callback.OnLinkChannelListener
import com.wellevex.nosdk.callback.OnLoginChannelAuthCancelListener
import com.wellevex.nosdk.callback.OnOmniWebJsBridgeCallListener
import com.wellevex.nosdk.callback.OnOpenAppListener
import com.wellevex.nosdk.callback.OnOpenWebListener
import com.wellevex.nosdk.callback.OnQueryProductInfoCallback
import com.wellevex.nosdk.callback.OnReceiveAIHelpPushListener
import com.wellevex.nosdk.callback.OnScreenCaptureListener
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.callback.OnSdkSingleCallback
import com.wellevex.nosdk.callback.OnSwitchAccountListener
import com.wellevex.nosdk.callback.OnTransferAccountListener
import com.wellevex.nosdk.callback.OnUploadLogListener
import com.wellevex.nosdk.callback.OnWordFilterListener
import com.wellevex.nosdk.callback.SdkInitCallback
import com.wellevex.nosdk.callback.SdkLoginCallback
import com.wellevex.nosdk.callback.SdkLogoutCallback
import com.wellevex.nosdk.callback.SdkPaymentCallback
import com.wellevex.nosdk.callback.SdkQueryFacebookFriendsCallback
import com.wellevex.nosdk.callback.game.MainThreadPaymentCallback
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.channel.pay.helper.AmazonIapHelper
import com.wellevex.nosdk.compatible.GuestIdCompatible
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.config.RemoteConfigManager
import com.wellevex.nosdk.config.SdkConfigHolder
import com.wellevex.nosdk.crop.AnrCanaryManager
import com.wellevex.nosdk.crop.ContactsBridge
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.data.database.DatabaseHolder
import com.wellevex.nosdk.logan.LoganManager
import com.wellevex.nosdk.logevent.appsflyer.AppsFlyerHelper
import com.wellevex.nosdk.logevent.facebook.FacebookEventManager
import com.wellevex.nosdk.logevent.firebase.FirebaseEventManager
import com.wellevex.nosdk.manager.AIHelpManager
import com.wellevex.nosdk.manager.AllowSellUploader
import com.wellevex.nosdk.manager.ChannelLinkManager
import com.wellevex.nosdk.manager.GooglePlayGamesManager
import com.wellevex.nosdk.manager.SdkInitializer
import com.wellevex.nosdk.manager.LoginManager2
import com.wellevex.nosdk.manager.OpenAppManager
import com.wellevex.nosdk.manager.PayConfigManager
import com.wellevex.nosdk.manager.PayManager
import com.wellevex.nosdk.manager.PaymentManager
import com.wellevex.nosdk.manager.PersonalCenterManager
import com.wellevex.nosdk.manager.UserPrivacyHelper
import com.wellevex.nosdk.manager.WebStoreManager
import com.wellevex.nosdk.net.SdkApi
import com.wellevex.nosdk.push.PushDelegate
import com.wellevex.nosdk.security.CrashGuard
import com.wellevex.nosdk.security.SentryReporter
import com.wellevex.nosdk.share.aws.FileUploader
import com.wellevex.nosdk.share.deeplink.DeepLinkManager
import com.wellevex.nosdk.share.facebook.FacebookShareManager
import com.wellevex.nosdk.share.system.SystemShare
import com.wellevex.nosdk.utils.ActivityLifecycleAdapter
import com.wellevex.nosdk.utils.AgeGate
import com.wellevex.nosdk.utils.DebugViewHelper
import com.wellevex.nosdk.utils.HapticHelper
import com.wellevex.nosdk.utils.ImageUtils
import com.wellevex.nosdk.utils.ResourceUtils2
import com.wellevex.nosdk.utils.ResponseFormatter
import com.wellevex.nosdk.utils.ReviewHelper
import com.wellevex.nosdk.utils.ScreenCaptureManager
import com.wellevex.nosdk.view.dialog.DialogManager
import com.wellevex.nosdk.web.OmniUrl
import com.wellevex.nosdk.web.OmniWebOptions
import com.wellevex.nosdk.web.activity.OmniWebActivity
import com.wellevex.nosdk.web.cache.OmniWebResourceManager
import com.wellevex.nosdk.web.cache.PreloadConfig
import com.wellevex.wordfilter.OmniWordFilterManager
import org.json.JSONObject
import java.util.Locale

open class OmniSdkApiManager2 {

    /**
     * Set only by onAppCreate. init treats null here as a sign that onAppCreate never ran and
     * calls it itself, and the lazy Facebook logger cannot be created while this is null.
     */
    private var appContext: Context? = null

    /**
     * Becomes true only inside SdkInitializer's success callback, not when init is entered. A
     * later init call fails with 10002 while it is true, and exitSdk sets it back to false.
     */
    private var sdkInitialized = false

    /**
     * Null until init succeeds, and null again after exitSdk. Login, friend queries and
     * transfer-code login check it and fail with 10001 while it is null. Privacy and auth-cancel
     * listeners set before it exists are kept in fields and applied when it is created.
     */
    private var channelManager: LoginManager2? = null

    /**
     * Created in init's success callback with GameConfig's pay channel and the stored restore
     * callback. The lifecycle callbacks drive its onPause, onResume and destroyChannels, and each
     * login wrapper captures whatever value it holds when login is called.
     */
    private var payManager: PaymentManager? = null

    /**
     * Created lazily by whichever personal-center or listener setter runs first, so a listener can
     * be attached before the center is shown.
     */
    private var personalCenterManager: PersonalCenterManager? = null

    /**
     * Created lazily with currentActivity on the first getUserInfo or linkChannel call. exitSdk
     * drops it, so the next call builds a new one.
     */
    private var linkManager: ChannelLinkManager? = null

    /**
     * The activity passed to init. Overloads without an activity or context argument (sharing,
     * Facebook requests, personal center, age gate) use it, and it stays null if init was never
     * called.
     */
    private var currentActivity: Activity? = null

    /**
     * Passed to LogUtils.init inside onAppCreate, so calling setLogEnable before onAppCreate
     * decides whether logging is on from the first SDK log line.
     */
    private var logEnabled = false

    private var logoutCallback: SdkLogoutCallback? = null

    /**
     * Kept here so a PaymentManager created later by init still receives it.
     * checkAndRestoreUnfinishedOrder also refuses to run while it is null.
     */
    private var restoreOrderCallback: SdkPaymentCallback? = null

    /**
     * The billing library's proxy activity. The lifecycle callbacks compare each started or
     * destroyed activity against it to tell the payment manager when a purchase flow opens or
     * closes.
     */
    private var billingComponentName: ComponentName? = null

    /**
     * Created on first use by the logEventToFb family and the two Facebook settings methods, and
     * only once appContext exists.
     */
    private var facebookEventLogger: FacebookEventManager? = null

    /**
     * checkAgeGate returns without doing anything while this is null, and the result of each check
     * is delivered only here.
     */
    private var checkAgeGateListener: OnCheckAgeGateListener? = null

    /**
     * linkChannel ignores calls while this is null. It is set together with the personal center's
     * listener.
     */
    private var linkChannelListener: OnLinkChannelListener? = null

    private var loginChannelAuthCancelListener: OnLoginChannelAuthCancelListener? = null

    private var omniWebJsBridgeCallListener: OnOmniWebJsBridgeCallListener? = null

    private var rejectPrivacyListener: OnSdkSingleCallback<Any?>? = null

    /**
     * Set to true in init once the game id and key are stored, before SdkInitializer runs, so it
     * can be true even when init later fails. exitSdk does not reset it.
     */
    var isInitSdkGameKeyCompleted: Boolean = false

    private var showPrivacyViewListener: OnSdkSingleCallback<Any?>? = null

    /**
     * Created by initRemoteConfig. The fetch and activate calls report "did not init" while it is
     * null, and the value getters return their defaults.
     */
    private var remoteConfigManager: RemoteConfigManager? = null

    open fun getAppContext(): Context? {
        return appContext
    }

    /**
     * Hands the launch intent to each handler in turn: deep links, Facebook share, open-app
     * requests, the web store and, when an AIHelp config exists, AIHelp push. A null activity
     * gives every handler a null intent.
     */
    open fun onCreate(activity: Activity?) {
        LogUtils.d("OmniSdkApiManager#onCreate")
        val action: String? = activity?.intent?.action
        val data: String? = activity?.intent?.dataString
        DebugViewHelper.logDebug("OmniSdkApiManager#onCreate, intent action=$action, data = $data")
        DeepLinkManager.handleDeepLinkIntent(activity?.intent)
        FacebookShareManager.handleIncomingIntent(activity?.intent)
        OpenAppManager.dispatchOpenAppIntent(activity?.intent)
        WebStoreManager.handleIntent(activity, activity?.intent)
        val config: GameConfig = GameConfig
        if (config.aiHelpConfig != null) {
            AIHelpManager.handlePushIntent(activity?.intent)
        }
        // The Amazon helper is created only when Amazon IAP is the configured pay channel and its
        // purchasing class is present at runtime, so builds without that library never load it.
        if (activity != null && config.payChannel == ChannelType.PAY_AMAZON_IAP && ClassCheckUtils.classIsExist(
                "com.amazon.device.iap.PurchasingService"
            )
        ) {
            AmazonIapHelper.getInstance(activity.applicationContext)
        }
    }

    /**
     * Does the same dispatch as onCreate for an intent delivered to a running activity.
     * WebStoreManager receives the activity stored by init rather than the one that got the
     * intent.
     */
    open fun onNewIntent(intent: Intent?) {
        LogUtils.d("OmniSdkApiManager#onNewIntent")
        DebugViewHelper.logDebug("OmniSdkApiManager#onNewIntent, action=" + intent?.action + ", data = " + intent?.dataString)
        DeepLinkManager.handleDeepLinkIntent(intent)
        FacebookShareManager.handleIncomingIntent(intent)
        OpenAppManager.dispatchOpenAppIntent(intent)
        WebStoreManager.handleIntent(currentActivity, intent)
        if (GameConfig.aiHelpConfig != null) {
            AIHelpManager.handlePushIntent(intent)
        }
        // Replacing the stored intent makes later getIntent calls on that activity see the new
        // link. This does nothing when init has not set currentActivity.
        currentActivity?.setIntent(intent)
    }

    open fun onAppCreate(application: Application) {
        val processName: String? = AppUtils.getCurrentProcessName(application)
        val packageName: String = application.packageName
        // Any process whose name differs from the package name, such as a separate service
        // process, returns here and gets none of the setup below, including the lifecycle
        // callbacks.
        if (processName != packageName) {
            LogUtils.e("This is not the main process, ignore OmniSdkApiManager#onAppCreate.")
            return
        }
        AnrCanaryManager.initAnrCanary(application)
        val dataStore: AppDataStore = AppDataStore.getInstance()
        // The data store and GameConfig are set up before anything else reads them. The BI params,
        // the Sentry switch and first-install detection below all depend on these two calls.
        dataStore.setContext(application)
        val config: GameConfig = GameConfig
        config.init(application)
        LogUtils.init("example_nosdk", this.logEnabled)
        if (config.enableSentry) {
            LogUtils.d("init sentry")
            SentryReporter.init(application)
        } else {
            LogUtils.d("disable sentry")
        }
        // Once this is set, init no longer calls onAppCreate on the host's behalf.
        this.appContext = application.applicationContext
        this.billingComponentName = ComponentName(
            application.applicationContext,
            "com.android.billingclient.api.ProxyBillingActivity"
        )
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        BiReporter.init(application, config.debug)
        // When no country is cached, the device locale's country is used instead. For example, a
        // blank cache on an en_US device gives "US".
        var country: String? = dataStore.getCountry()
        if (country == null || country.isBlank()) {
            country = Locale.getDefault().country
        }
        BiReporter.addCommonParam("country", country)
        BiReporter.addCommonParam("city", dataStore.getCity())
        BiReporter.addCommonParam("state", dataStore.getState())
        BiReporter.addCommonParam("afid", this.getAppsFlyerUID(application))
        // The cached Firebase id is added right away so early events carry it. The async fetch
        // below replaces it only when it returns a non-blank id that differs from the cache, and
        // then updates both the cache and the BI param.
        val firebaseId: String? = dataStore.getFirebaseAppInstanceId()
        if (firebaseId != null && !firebaseId.isBlank()) {
            BiReporter.addCommonParam("firebase_appinstance_id", firebaseId)
        }
        FirebaseEventManager.fetchAppInstanceIdWithFunction(
            application.applicationContext
        ) { appInstanceId: String ->
            LogUtils.d("FirebaseAppInstanceId = $appInstanceId")
            val cachedFirebaseId: String? = dataStore.getFirebaseAppInstanceId()
            if (!appInstanceId.isBlank()
                && cachedFirebaseId != appInstanceId
            ) {
                LogUtils.d("FirebaseAppInstanceId changed, save to cache and add BI common.")
                dataStore.setFirebaseAppInstanceId(appInstanceId)
                BiReporter.addCommonParam("firebase_appinstance_id", appInstanceId)
            }
        }

        // firstInstall is true only when the launch flag is missing (it is then written as "1")
        // and no init config is cached. A missing flag with a cached init config gives false, and
        // every later launch finds the flag and leaves it false.
        var firstInstall: Boolean = false
        val launchFlag: String? = dataStore.getLaunchFlag()
        if (launchFlag == null || launchFlag.isBlank()) {
            dataStore.setLaunchFlag("1")
            val initConfig: String? = dataStore.getInitConfig()
            firstInstall = initConfig.isNullOrBlank()
        }

        // When the user has not opted out, the cached ad id goes into BI first. A fetched id is
        // saved as the common param only if nothing was cached, while cur_advertising_id always
        // gets the fresh value. The launch report then waits for the ad-id lookup; when opted out,
        // both params are empty and the report starts at once.
        if (!UserPrivacyHelper.isOptOut(application.applicationContext)) {
            LogUtils.d("user not optOut handleOnLaunchBI with get advertising id")
            val cacheAdId: String? = dataStore.getAdId()
            BiReporter.addCommonParam("advertising_id", cacheAdId)
            UDIDUtils.getAdIdFromGoogleService(application.applicationContext) { adId: String ->
                if (cacheAdId.isNullOrBlank()) {
                    dataStore.setAdId(adId)
                    BiReporter.addCommonParam("advertising_id", adId)
                }
                BiReporter.putGlobalParam("cur_advertising_id", adId)
                this.requestUdidForLaunch(application.applicationContext, firstInstall)
            }
        } else {
            LogUtils.d("user optOut handleOnLaunchBI with not advertising id")
            BiReporter.addCommonParam("advertising_id", "")
            BiReporter.putGlobalParam("cur_advertising_id", "")
            this.requestUdidForLaunch(
                application.applicationContext,
                firstInstall
            )
        }

        DatabaseHolder.init(application)

        DeepLinkManager.initDeepLinkScheme(application)

        // Chat starts only when config enables it and the chat client class is present, so builds
        // without the chat module skip it.
        if (config.enableChat
            && ClassCheckUtils.classIsExist("com.wellevex.nosdk.chat.ChatClient")
        ) {
            OmniChatApiManager.init(application)
        }
        CrashGuard.install()
        AppOnlineTimeManager.start()
        PushDelegate.initPush(application)

        if (AdbDebugTools.isAdbDebug()) {
            LogUtils.d("OMNISDKDebug is opened, setThirdPartSdkLogEnable true.")
            DebugViewHelper.setThirdPartSdkLogEnable(true)
        }
        AnrCanaryManager.onAppCreate()
    }

    /**
     * Waits for the UDID, adds it as a common param, and only then logs "launch" with
     * is_firstlaunch set to 1 or 0, so the launch event carries the UDID. The previous session's
     * online time is reported next, and the installed-apps report is moved to a worker thread.
     */
    private fun requestUdidForLaunch(
        context: Context,
        isFirstLaunch: Boolean
    ) {
        UDIDUtils.getUDID(context) { udId: String ->
            BiReporter.addCommonParam("udid", udId)
            val launchEvent: MutableMap<String, Any?> = HashMap()
            launchEvent["is_firstlaunch"] = if (isFirstLaunch) 1 else 0
            BiReporter.logSdkEventDefault("launch", launchEvent)
            AppOnlineTimeManager.reportPreviousSession()

            ThreadHelper.postWorkThread(Runnable { reportAppCheck(context) })
        }
    }

    /**
     * Unregisters the lifecycle callbacks through currentActivity's application, which happens
     * only when init has set that activity. It then clears cached data and drops every manager.
     * Because sdkInitialized and loginInProgress go back to false, init and login can run again;
     * appContext is kept, so init will not rerun onAppCreate.
     */
    open fun exitSdk() {
        LogUtils.d("exitSdk")
        currentActivity?.application?.unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks)
        AppDataStore.getInstance().clearCache()

        sdkInitialized = false
        loginInProgress = false
        channelManager?.clearLoginViews()
        channelManager = null
        payManager?.release()
        payManager = null
        personalCenterManager = null
        linkManager = null
        ImageUtils.release()
    }

    /** Check init OMNI SDK.  */
    open fun isSdkInitialized(): Boolean = this.sdkInitialized

    /** Init OMNI SDK.  */
    open fun init(
        activity: Activity?,
        gameId: String?,
        gameKey: String?,
        callback: SdkInitCallback
    ) {
        // Checks run in this order: already initialized gives 10002, a null activity gives 10000,
        // and a missing appContext makes init run onAppCreate itself before continuing.
        LogUtils.d("Call init api")
        if (this.sdkInitialized) {
            LogUtils.e("初始化失败：不需要多次初始化！")
            callback.onFailure(
                10002,
                "Has already initialize SDK!"
            )
            return
        }
        if (activity == null) {
            callback.onFailure(
                10000,
                "Game MainActivity can not be null!"
            )
            return
        }
        if (this.appContext == null) {
            LogUtils.e("游戏可能没有正常执行到onAppCreate代码，SDK主动调用")
            this.onAppCreate(activity.application)
        }
        val config: GameConfig = GameConfig
        // The language is read from the persisted store, so a language chosen with setLanguage in
        // an earlier session is applied again here.
        config.gameLanguage = AppDataStore.getInstance().language
        this.currentActivity = activity
        // An empty game id or a blank key leaves the value already in GameConfig unchanged. The
        // game_id BI param is added only when a new id is given.
        if (!TextUtils.isEmpty(gameId)) {
            config.setGameId(gameId)
            BiReporter.addCommonParam("game_id", config.gameId)
        }
        if (gameKey != null && !gameKey.isBlank()) {
            config.gameKey = gameKey
        }
        this.isInitSdkGameKeyCompleted = true
        //resume pending link
        DeepLinkManager.resumePendingDeepLink()

        if (config.aiHelpConfig != null) {
            AIHelpManager.init(activity)
        }
        ImageUtils.init(activity)
        LogUtils.d("Do init, $config")
        if (config.debug) {
            LogUtils.e("DebugMode, show debug floatView.")
            DebugViewHelper.showDebugView(activity)
        }
        LogUtils.d("Remove WebClientManager init")
        val init = SdkInitializer()
        // The rest of setup happens in the callback. Until onSuccess runs, channelManager and
        // payManager stay null and sdkInitialized stays false.
        init.init(
            activity,
            object : OnSdkCallback<Any?> {
                // Order matters here: the flag is set and LoginManager2 is built before the stored
                // listeners are attached to it. The payment manager gets the current pay channel
                // and restore callback, and the game's onSuccess runs only after the managers, the
                // success event and AppsFlyer are in place.
                override fun onSuccess(data: Any?) {
                    ResourceUtils2.setLanguage(this@OmniSdkApiManager2.appContext, config.gameLanguage)
                    this@OmniSdkApiManager2.sdkInitialized = true
                    this@OmniSdkApiManager2.channelManager = LoginManager2(activity)
                    if (this@OmniSdkApiManager2.loginChannelAuthCancelListener != null) {
                        this@OmniSdkApiManager2.channelManager?.setAuthCancelListener(this@OmniSdkApiManager2.loginChannelAuthCancelListener!!)
                    }
                    if (this@OmniSdkApiManager2.showPrivacyViewListener != null) {
                        this@OmniSdkApiManager2.channelManager?.setOnShowPrivacyViewListener(this@OmniSdkApiManager2.showPrivacyViewListener)
                    }
                    if (this@OmniSdkApiManager2.rejectPrivacyListener != null) {
                        this@OmniSdkApiManager2.channelManager?.setOnRejectPrivacyListener(this@OmniSdkApiManager2.rejectPrivacyListener)
                    }
                    this@OmniSdkApiManager2.channelManager?.setLoginMode(SdkConfigHolder.loginMode)

                    this@OmniSdkApiManager2.payManager = PaymentManager(activity)
                    this@OmniSdkApiManager2.payManager?.payChannel = config.payChannel
                    this@OmniSdkApiManager2.payManager?.setRestoreCallback(this@OmniSdkApiManager2.restoreOrderCallback)

                    // Passes false here, while the public getFirstInstallDeepLinkData passes true.
                    DeepLinkManager.getFirstInstallDeepLinkData(activity, false)

                    BiReporter.logSdkEventDefault(
                        "sdk_init_success",
                        EventParams.ageParams(AppDataStore.getInstance().ageGateSelectedInfo)
                    )
                    val sdkConfig: SdkConfigHolder = SdkConfigHolder
                    // pay_track is logged only when the remote pay config has web pay open, with
                    // the configured pay URL as the step message.
                    if (sdkConfig.payConfig.isOpen) {
                        BiReporter.logSdkEventDefault(
                            "pay_track",
                            PayReportBuilder.buildMsgStep("open_webpay", sdkConfig.payConfig.payUrl)
                        )
                    }
                    AppsFlyerHelper.initIfNeeded(activity)
                    callback.onSuccess()
                    if (config.debug) {
                        DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.INIT)
                    }
                    AnrCanaryManager.onSdkInit()
                }

                // On failure nothing is created and sdkInitialized stays false, so the game may
                // call init again. The ANR canary is told that init finished on both paths.
                override fun onFailed(code: Int, msg: String?) {
                    BiReporter.logSdkEventDefault(
                        "sdk_init_fail",
                        EventParams.resultParams(code, msg)
                    )
                    callback.onFailure(code, msg)
                    if (GameConfig.debug) {
                        DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.INIT, msg)
                    }
                    AnrCanaryManager.onSdkInit()
                }

            }
        )
    }

    open fun logout() {
        // Calls without a source are tagged "api" in the logout event.
        logout("api")
    }

    open fun logout(from: String) {
        DebugViewHelper.logApiCall("logout")
        LogUtils.d("logout,清空登录缓存")
        // Tracking is stopped, read and reset before the events are built. online_time is logged
        // only when the count is above zero, while the logout event is always sent and passes true
        // as its third argument.
        AppOnlineTimeManager.stopTrackOnlineTime()
        val onlineTime: LabelCountPair = AppOnlineTimeManager.getAppOnlineTime()
        AppOnlineTimeManager.reset()
        LogUtils.d("该用户调用了logout接口，本次的时长为：" + onlineTime.count + " 秒")
        if (onlineTime.count > 0) {
            BiReporter.logSdkEventDefault(
                "online_time",
                EventParams.onlineTimeParams(onlineTime)
            )
        }
        BiReporter.logSdkEvent(
            "logout",
            EventParams.onlineTimeUserParams(
                onlineTime,
                AppDataStore.getInstance().getCurrentUser(),
                from
            ), true
        )
        // Clears the token, user and global id, and removes the account-specific BI params so
        // later events are no longer tied to this user. loginInProgress is not changed here.
        AppDataStore.getInstance().setToken("")
        AppDataStore.getInstance().setCurrentUser(null)
        AppDataStore.getInstance().setSdkGlobalId("")
        BiReporter.removeCommonParam("sdk_account_id")
        BiReporter.removeCommonParam("gid")
        BiReporter.removeCommonParam("channel")
        channelManager?.logout()
        // Only the callback set through setLogoutCallback is notified; without one, logout is just
        // logged.
        if (this.logoutCallback != null) {
            this.logoutCallback?.onLogout()
        } else {
            LogUtils.e("SdkLogoutCallback is null!")
        }
        ContactsBridge.clearPhoneInfo(appContext)
    }

    /** Login OMNI SDK.  */
    open fun login(callback: SdkLoginCallback?) {
        DebugViewHelper.logApiCall("login")
        // A null callback throws IllegalArgumentException rather than reporting an error code.
        if (callback == null) {
            throw IllegalArgumentException("SdkLoginCallback can not be null!")
        }
        BiReporter.logSdkEventNoParams("call_login")
        // The wrapper is built before the checks, so even the not-initialized and busy cases reach
        // the game through it and are logged as notify_login_fail.
        val wrapper: LoginCallbackWrapper = LoginCallbackWrapper(
            appContext, payManager,
            callback
        )
        val channel: LoginManager2? = this.channelManager
        if (channel == null) {
            wrapper.onFailure(10001, "Please finish initSDK first!")
            return
        }
        // loginInProgress is shared through the companion and cleared only in the wrapper's
        // onSuccess or onFailure, or by exitSdk. A second call while one is pending gets 10026 and
        // leaves the flag set.
        if (loginInProgress) {
            wrapper.doingLogin()
            return
        }
        loginInProgress = true
        channel.login(wrapper)
    }

    open fun login(channelType: ChannelType?, callback: SdkLoginCallback?) {
        DebugViewHelper.logApiCall("login, $channelType")
        if (callback == null) {
            throw IllegalArgumentException("SdkLoginCallback can not be null!")
        }
        val wrapper: LoginCallbackWrapper = LoginCallbackWrapper(
            appContext, payManager,
            callback
        )
        // call_login records the channel id, and a null channelType is logged as -1. The busy and
        // not-initialized rules match the login overload without a channel.
        BiReporter.logSdkEventDefault(
            "call_login",
            EventParams.channelIdParams(channelType?.channelId ?: -1)
        )
        val channel: LoginManager2? = this.channelManager
        if (channel == null) {
            wrapper.onFailure(10001, "Please finish initSDK first!")
            return
        }
        if (loginInProgress) {
            wrapper.doingLogin()
            return
        }
        loginInProgress = true
        channel.login(channelType, wrapper)
    }

    open fun closeLoginView() {
        channelManager?.cancelLoginDialog()
    }

    /**
     * Unlike login, this path has no loginInProgress guard and sends no BI event. It only requires
     * init to have created the channel manager.
     */
    open fun loginChannelWithNoAuth(
        channelType: ChannelType?,
        onSdkCallback: OnSdkCallback<ChannelLoginData>
    ) {
        DebugViewHelper.logApiCall("loginChannelWithNoAuth, $channelType")
        val channel: LoginManager2? = this.channelManager
        if (channel == null) {
            onSdkCallback.onFailed(10001, "Init first.")
            return
        }
        channel.loginWithCallback(channelType, onSdkCallback)
    }

    open fun queryChannelUserPermission(
        channelType: ChannelType,
        callback: OnSdkCallback<JSONObject>
    ) {
        val channel: LoginManager2? = this.channelManager
        if (channel == null) {
            callback.onFailed(10001, "Init first.")
            return
        }
        channel.loginWithChannelCallback(channelType, callback)
    }

    @Deprecated(
        """Deprecated in v1.15.0, use the getChannelTokenStatus(ChannelType, callback)"""
    )
    /**
     * Returns -1 when init has not created the channel manager.
     */
    open fun getChannelTokenStatus(channelType: ChannelType?): Int {
        return channelManager?.getChannelLoginState(channelType) ?: -1
    }

    /** Set the logout callback.  */
    open fun setLogoutCallback(logoutCallback: SdkLogoutCallback?) {
        this.logoutCallback = logoutCallback
    }

    /** Check message is install.  */
    open fun checkMessengerInstall(context: Context): Boolean {
        return FacebookShareManager.isMessengerInstalled(context)
    }

    /** Check app is install.  */
    open fun checkAppIsInstall(context: Context, pkgName: String): Boolean {
        return AppUtils.checkAppInstalled(context, pkgName)
    }

    /**
     * Always opens the store page of this app's own package; storePName is passed on to
     * AppUtils.goToMarket.
     */
    open fun goToMarketDetail(context: Context, storePName: String?): Boolean {
        return AppUtils.goToMarket(context, context.packageName, storePName)
    }

    open fun openSchemeUrl(context: Context, schemeUrl: String): Boolean {
        return AppUtils.openSchemeUrl(context, schemeUrl)
    }

    open fun openApp(context: Context, targetPkgName: String, extraData: String): Boolean {
        return OpenAppManager.openApp(context, targetPkgName, extraData)
    }

    open fun createDeepLinkUrl(
        extInfo: String?,
        onSdkCallback: OnSdkCallback<String>?
    ) {
        // Uses a default DeepLinkPageParam; the overload below takes page settings from the
        // caller.
        DeepLinkManager.createDeepLinkUrl(extInfo, DeepLinkPageParam(), onSdkCallback)
    }

    open fun createDeepLinkUrl(
        extInfo: String?,
        deepLinkPageParam: DeepLinkPageParam,
        onSdkCallback: OnSdkCallback<String>?
    ) {
        DeepLinkManager.createDeepLinkUrl(extInfo, deepLinkPageParam, onSdkCallback)
    }

    open fun createDeepLinkUrlV2(
        extInfo: String?,
        deepLinkPageParam: DeepLinkPageParam,
        onSdkCallback: OnSdkCallback<CreateDeeplinkData>?
    ) {
        DeepLinkManager.createDeepLink(extInfo, deepLinkPageParam, onSdkCallback)
    }

    /**
     * Before init the call is only logged and dropped, with no callback. The true passed here
     * differs from the false used by init's own call.
     */
    open fun getFirstInstallDeepLinkData(context: Context) {
        if (!sdkInitialized) {
            LogUtils.d("Init first.")
            return
        }
        DeepLinkManager.getFirstInstallDeepLinkData(context, true)
    }

    open fun createTransferCode(callback: OnSdkCallback<String>) {
        OpenAppManager.getTransferCode(callback)
    }

    open fun setTransferAccountListener(listener: OnTransferAccountListener) {
        OpenAppManager.setTransferAccountListener(listener)
    }

    open fun setOnOpenAppListener(listener: OnOpenAppListener?) {
        OpenAppManager.setOpenAppListener(listener)
    }

    /** Find friends on Facebook.  */
    open fun queryFacebookFriends(
        limit: Int,
        pageAfter: String?,
        callback: SdkQueryFacebookFriendsCallback?
    ) {
        // A null callback drops the request after logging, while a missing channel manager reports
        // 10001 through the callback.
        if (callback == null) {
            LogUtils.e("SdkQueryFacebookFriendsCallback is null. Ignore the query request.")
            return
        }
        val channel: LoginManager2? = this.channelManager
        if (channel == null) {
            callback.onFailure(10001, "Please finish initSDK first!")
            return
        }
        channel.queryFacebookFriends(limit, pageAfter, callback)
    }

    /** Share url to Facebook.  */
    open fun shareLinkToFb(activity: Activity, link: String?) {
        FacebookShareManager.shareLink(activity, link)
    }

    open fun shareLinkToFbMessenger(activity: Activity, url: String?) {
        FacebookShareManager.shareLinkMessage(activity, url)
    }

    open fun shareToFbMessenger(
        activity: Activity,
        content: FacebookMessengerShareContent
    ) {
        FacebookShareManager.shareMessengerContent(activity, content)
    }

    /** Share video to Facebook.  */
    open fun shareVideoToFb(activity: Activity, localFileUri: Uri?) {
        FacebookShareManager.shareVideo(activity, localFileUri)
    }

    open fun shareVideoToFb(activity: Activity, localFilePath: String?) {
        FacebookShareManager.shareLocalVideo(activity, localFilePath)
    }

    /** Share image to Facebook.  */
    open fun shareImageToFb(activity: Activity, bitmap: Bitmap?) {
        FacebookShareManager.sharePhoto(activity, bitmap)
    }

    /** Share app to Facebook friends.  */
    open fun shareAppToFbFriends(
        activity: Activity,
        content: FacebookGameRequestContent
    ) {
        FacebookShareManager.sendGameRequest(activity, content)
    }

    open fun setFacebookShareListener(listener: OnFacebookShareListener?) {
        FacebookShareManager.setShareListener(listener)
    }

    /** Delete Facebook app requests, using the activity passed to init.  */
    open fun deleteFacebookAppRequestIds(requestIds: String?, onSdkCallback: OnSdkCallback<String>) {
        val activity: Activity? = currentActivity
        if (activity == null) {
            onSdkCallback.onFailed(10001, "Init first.")
            return
        }
        FacebookShareManager.deleteGameRequest(activity, requestIds, onSdkCallback)
    }

    open fun deleteFacebookAppRequestIds(
        activity: Activity, requestIds: String?, onSdkCallback: OnSdkCallback<String>
    ) {
        FacebookShareManager.deleteGameRequest(activity, requestIds, onSdkCallback)
    }

    /** Get request_ids of Facebook gift.  */
    open val facebookAppRequestIds: ArrayList<String>?
        get() = FacebookShareManager.getRequestIds()

    /**
     * Same rule as deleteFacebookAppRequestIds: the stored activity is required, and 10001 is
     * reported without it.
     */
    open fun getFacebookAppRequestInfo(
        requestIds: String?,
        onSdkCallback: OnSdkCallback<String>
    ) {
        val activity: Activity? = currentActivity
        if (activity == null) {
            onSdkCallback.onFailed(10001, "Init first.")
            return
        }
        FacebookShareManager.fetchGameRequest(activity, requestIds, onSdkCallback)
    }

    open fun getFacebookAppRequestInfo(
        activity: Activity,
        requestIds: String?, onSdkCallback: OnSdkCallback<String>
    ) {
        FacebookShareManager.fetchGameRequest(activity, requestIds, onSdkCallback)
    }

    /**
     * Checks run in order and stop at the first failure: not initialized 10001, blank mail 30001,
     * blank content 30002. The mail is only checked for blankness, not format.
     */
    open fun sendGameContactUsMail(param: GameContactUsParam, callback: OnSdkCallback<String>) {
        if (!sdkInitialized) {
            callback.onFailed(10001, "Init sdk first.")
            return
        }
        if (param.mail.isBlank()) {
            callback.onFailed(30001, "The mail is invalid.")
            return
        }
        if (param.content.isBlank()) {
            callback.onFailed(30002, "The content is empty.")
            return
        }
        SdkApi.sendContactUs(param, EmptyResponseCallback(callback))
    }

    /**
     * Fills param.lang when it is blank, changing the caller's object. Chinese with country CN
     * becomes "zh", Chinese with any other country becomes "zh-Hant", and other languages use the
     * bare code, for example "en" for an English locale. No init check is made.
     */
    open fun getAnnouncementList(param: GetAnnouncementParam, onSdkSingleCallback: OnSdkSingleCallback<String>) {
        if (param.lang.isBlank()) {
            val config: GameConfig = GameConfig
            if (config.gameLanguage == null) {
                config.gameLanguage = AppDataStore.getInstance().language
            }
            val locale: Locale = GameLanguage.getLocale(config.gameLanguage)
            if (locale.language == "zh") {
                if (locale.country != "CN") {
                    param.lang = "zh-Hant"
                } else {
                    param.lang = "zh"
                }
            } else {
                param.lang = locale.language
            }
        }
        LogUtils.d("getAnnouncementList, lang = " + param.lang)
        SdkApi.queryAnnouncementList(param, StringResponseCallback(onSdkSingleCallback))
    }

    /**
     * Requires a logged-in user and fails with 10011 otherwise. That user's data goes into the
     * request.
     */
    open fun getAuthToken(tokenFlag: String, callback: OnSdkCallback<String>) {
        val user: User? = AppDataStore.getInstance().currentUser
        if (user == null) {
            callback.onFailed(10011, "login first.")
            return
        }
        SdkApi.queryAuthToken(user, tokenFlag, AuthTokenCallback(callback))
    }

    open fun postGameRequest(url: String, jsonParam: String?, extra: String?, callback: OnSdkSingleCallback<String>) {
        SdkApi.postGameRequest(url, jsonParam, extra, callback)
    }

    //webview
    open fun preloadOmniWebResource(
        context: Context, jsonConfigUrl: String, callback: OnSdkCallback<PreloadConfig>
    ) {
        OmniWebResourceManager.preloadWeb(context, jsonConfigUrl, callback)
    }

    /**
     * Uses a temporary WebView only to reach the app-wide WebView cache. clearCache(true) also
     * removes disk files, and the view is destroyed right away. Because it builds a WebView, the
     * caller must be on a thread where WebViews can be created.
     */
    open fun clearWebViewCache(context: Context) {
        val webview: WebView = WebView(context)
        webview.clearCache(true)
        webview.destroy()
    }

    /**
     * With clearAll set, the url is ignored and every preloaded resource is removed.
     */
    open fun clearWebViewResource(context: Context, url: String?, clearAll: Boolean) {
        if (clearAll) {
            OmniWebResourceManager.clearAllWebResource(context)
        } else {
            OmniWebResourceManager.clearWebResource(context, url)
        }
    }

    /**
     * The listener is passed to each later openOmniWeb call, so it must be set before the page is
     * opened.
     */
    open fun setOmniWebJsBridgeCallListener(listener: OnOmniWebJsBridgeCallListener) {
        this.omniWebJsBridgeCallListener = listener
    }

    open fun callOmniWebJsFunction(data: String, callback: OnSdkCallback<String>) {
        OmniWebActivity.callFunctionInJs(data, callback)
    }

    open fun openOmniWeb(activity: Activity, url: OmniUrl, options: OmniWebOptions, onDismissListener: OnSdkSingleCallback<String>?) {
        OmniWebActivity.open(activity, url, options, onDismissListener, omniWebJsBridgeCallListener)
    }

    open fun openWeb(
        activity: Activity,
        url: String?,
        webOptions: WebOptions,
        onOpenWebListener: OnOpenWebListener?
    ) {
        LogUtils.e("openWeb API is remove.")
    }

    open fun openWeb(
        activity: Activity, url: String?, hideBottomBar: Boolean,
        onOpenWebListener: OnOpenWebListener?
    ) {
        val webOptions = WebOptions()
        webOptions.hideBottomBar = hideBottomBar
        webOptions.disableBackKeyEvent = true
        webOptions.safeInset = NotchUtils.getNotchSafeInset(activity)
        openWeb(activity, url, webOptions, onOpenWebListener)
    }

    /** Share link to Messenger app by using system capabilities.  */
    open fun shareLinkToMessengerUseSystemCapabilities(activity: Activity, url: String?) {
        FacebookShareManager.shareLinkToMessenger(activity, url)
    }

    open fun useGameDefinePrivacy() {
        LogUtils.d("Call useGameDefinePrivacy, set flag success.")
        GameConfig.useGameDefinePrivacy = true
    }

    /**
     * Uses the activity stored by init. The manager is created on first use and reused afterwards.
     */
    open fun showPersonalCenter() {
        DebugViewHelper.logApiCall("showPersonalCenter")
        if (personalCenterManager == null) {
            personalCenterManager = PersonalCenterManager()
        }
        personalCenterManager?.showPersonalCenter(this.currentActivity)
    }

    open fun showPersonalCenterAndLinkChannel(channelType: ChannelType?) {
        DebugViewHelper.logApiCall("showPersonalCenterAndLinkChannel, $channelType")
        if (personalCenterManager == null) {
            personalCenterManager = PersonalCenterManager()
        }
        personalCenterManager?.showPersonalCenter(this.currentActivity, channelType)
    }

    /**
     * The listener goes to the personal center and is also kept here, because linkChannel checks
     * this field.
     */
    open fun setLinkChannelListener(listener: OnLinkChannelListener?) {
        if (personalCenterManager == null) {
            personalCenterManager = PersonalCenterManager()
        }
        personalCenterManager?.setLinkChannelListener(listener)
        this.linkChannelListener = listener
    }

    /**
     * Before init the listener is stored and applied when init creates the channel manager. After
     * init it goes straight to the manager and the field is not updated.
     */
    open fun setLoginChannelAuthCancelListener(
        listener: OnLoginChannelAuthCancelListener
    ) {
        if (this.channelManager != null) {
            channelManager?.setAuthCancelListener(listener)

        } else {
            this@OmniSdkApiManager2.loginChannelAuthCancelListener = listener
        }
    }

    open fun setOnCheckAgeGateListener(listener: OnCheckAgeGateListener?) {
        this@OmniSdkApiManager2.checkAgeGateListener = listener
    }

    /**
     * Marks the user as do-not-sell and tells AppsFlyer and Firebase. Facebook is told only when
     * its logger already exists, because this method does not create it.
     */
    open fun handleUnderAge() {
        LogUtils.d("call handleUnderAge")
        UserPrivacyHelper.setDoNotSell(appContext)
        AppsFlyerHelper.handleUnderage()
        FirebaseEventManager.markUnderage()
        if (this@OmniSdkApiManager2.facebookEventLogger != null) {
            this@OmniSdkApiManager2.facebookEventLogger?.markUnderage()
        }
    }

    /**
     * Needs both the listener and a completed init; otherwise it only logs. A completed init means
     * currentActivity has been set.
     */
    open fun checkAgeGate() {
        if (this@OmniSdkApiManager2.checkAgeGateListener == null) {
            LogUtils.e("请先设置OnCheckAgeGateListener，调用该接口会回调到对应的监听中")
            return
        }
        if (!sdkInitialized) {
            LogUtils.e("Please init first.")
            return
        }
        AgeGate.checkAgeGate(currentActivity!!,
            object : AgeGate.AgeResultListener {
                // Builds the result from stored age info plus the configured law region and
                // store-intercept flag. ageInfoSource is "store" for store age signals, "popup"
                // otherwise, and is left unset when no age was selected.
                override fun onResult(isAdult: Boolean) {
                    val ageinfo: AgeGateItem? = AppDataStore.getInstance().ageGateSelectedInfo
                    val result: CheckAgeGateResult = CheckAgeGateResult()
                    result.ageGateItem = ageinfo
                    result.lawRegion = this@OmniSdkApiManager2.getLawRegion()
                    result.storeInterceptSwitch =
                        SdkConfigHolder.flag
                    if (ageinfo != null) {
                        result.ageInfoSource = if (ageinfo.isStoreAgeSignal) "store" else "popup"
                    }

                    if (this@OmniSdkApiManager2.checkAgeGateListener != null) {
                        (this@OmniSdkApiManager2.checkAgeGateListener!!).onCheckResult(result)
                    }
                }
            })
    }

    /**
     * Builds the same result as checkAgeGate synchronously from stored data, without showing any
     * age prompt.
     */
    open fun getAgeInfoAndAdMobLawRegion(): CheckAgeGateResult {
        val ageinfo: AgeGateItem? = AppDataStore.getInstance().ageGateSelectedInfo
        val result: CheckAgeGateResult = CheckAgeGateResult()
        result.ageGateItem = ageinfo
        result.lawRegion = getLawRegion()
        result.storeInterceptSwitch = SdkConfigHolder.flag
        if (ageinfo != null) {
            result.ageInfoSource = if (ageinfo.isStoreAgeSignal) "store" else "popup"
        }
        return result
    }

    open fun getUserAgeInfo(): AgeGateItem? {
        val ageinfo: AgeGateItem? = AppDataStore.getInstance().ageGateSelectedInfo
        if (ageinfo == null) {
            LogUtils.e("年龄信息为空")
        } else {
            LogUtils.e("年龄信息：" + ageinfo.toJson())
        }
        return ageinfo
    }

    /**
     * Clears the selected age and resets the two preference keys that record whether the age was
     * checked and which accounts already uploaded it.
     */
    open fun clearAgeInfo(context: Context) {
        LogUtils.e("clear age info!")
        AppDataStore.getInstance().setAgeGateSelectedInfo(null)
        SpUtils.putBoolean(context, "had_check_user_age_info", false)
        SpUtils.remove(context, "had_upload_age_info_account_set")
    }

    open fun getAndroidID(context: Context): String = DeviceUtils.getAndroidID(context)

    /**
     * transfer_account is logged before any check. Without init a matching fail event with 10001
     * is logged and reported, and this path does not use the loginInProgress guard.
     */
    open fun loginWithTransferCode(transferCode: String?, callback: SdkLoginCallback) {
        BiReporter.logSdkEventDefault(
            "transfer_account",
            EventParams.transferCodeTypeParams(transferCode, "API")
        )
        val channel: LoginManager2? = this.channelManager
        if (channel == null) {
            BiReporter.logSdkEventDefault(
                "transfer_account_fail",
                EventParams.transferCodeTypeResultParams(
                    transferCode, "API", 10001,
                    "Init sdk first"
                )
            )
            callback.onFailure(10001, "Init sdk first.")
            return
        }
        channel.loginWithTransferCode(transferCode, TransferAccountLoginCallback(transferCode, callback))
    }

    /** Set pay channel.  */
    open fun setPayChannel(payChannel: ChannelType?) {
        if (payChannel == null) {
            return
        }
        GameConfig.payChannel = payChannel
        payManager?.payChannel = payChannel
    }

    /** Set restore order callback.  */
    open fun setRestoreOrderCallback(restoreOrderCallback: SdkPaymentCallback?) {
        this.restoreOrderCallback = restoreOrderCallback
        payManager?.setRestoreCallback(restoreOrderCallback)
    }

    open fun getPayStoreConfig(callback: OnSdkCallback<String>) {
        PayConfigManager.getPayStoreConfig(callback)
    }

    /** Pay.  */
    open fun pay(params: PaymentParams?, callback: SdkPaymentCallback?) {
        DebugViewHelper.logApiCall("pay, $params")
        if (params == null) {
            throw IllegalArgumentException("PaymentParams can not be null!")
        }
        if (callback == null) {
            throw IllegalArgumentException("SdkPaymentCallback can not be null!")
        }
        val manager: PaymentManager? = this.payManager
        if (manager == null) {
            val bundle: Bundle = Bundle()
            bundle.putInt("pay_channel_id", GameConfig.payChannel.channelId)
            callback.onPaymentFailure(
                bundle, 10001,
                "Please finish initSDK first!"
            )
            return
        }
        manager.pay(params, callback)
    }

    /** Pay a subscription on the UI thread.  */
    open fun paySub(params: PaymentParams, callback: SdkPaymentCallback) {
        if (this.payManager == null) {
            val bundle: Bundle = Bundle()
            bundle.putInt("pay_channel_id", GameConfig.payChannel.channelId)
            callback.onPaymentFailure(
                bundle, 10001,
                "Please finish initSDK first!"
            )
            return
        }
        ThreadHelper.postUIThread(Runnable { payOnMainThread(this, params, callback) })
    }

    /**
     * Logged with false as the first argument, where queryProductInfo passes true. Before init the
     * callback gets a formatted failure response and a fail event records category "Others" with
     * code 10001.
     */
    open fun querySubProductInfo(
        goodsIds: IntArray?, callback: OnSdkSingleCallback<String>
    ) {
        val params = EventParams
        val config: GameConfig = GameConfig
        BiReporter.logSdkEventDefault(
            "query_productinfo",
            params.payGoodsParams(false, config.payChannel, goodsIds)
        )
        if (this.payManager == null) {
            callback.onCallback(
                ResponseFormatter.buildDataResponse(
                    false, "Please finish initSDK first!", null
                )
            )
            BiReporter.logSdkEventDefault(
                "query_productinfo_fail",
                params.payGoodsResultParams(
                    false, config.payChannel, goodsIds, "Others",
                    10001, "sdk not init"
                )
            )
            return
        }
        payManager?.queryProductsForSdk(goodsIds, UserListCallback(callback))
    }

    /**
     * Goes straight to PayManager with no init check.
     */
    open fun query3ppProductInfo(goodsIds: IntArray?, callback: OnSdkSingleCallback<String>) {
        PayManager.getProducts(goodsIds, callback)
    }

    /**
     * A null callback is only logged. Otherwise the same event pattern as querySubProductInfo is
     * used with the first argument true, and the pre-init failure is sent to the callback as code
     * 10001.
     */
    open fun queryProductInfo(goodsIds: IntArray?, callback: OnQueryProductInfoCallback?) {
        DebugViewHelper.logApiCall("queryProductInfo, $goodsIds")
        if (callback == null) {
            LogUtils.e("callback is null!")
            return
        }
        val params = EventParams
        val config: GameConfig = GameConfig
        BiReporter.logSdkEventDefault(
            "query_productinfo",
            params.payGoodsParams(true, config.payChannel, goodsIds)
        )
        if (this.payManager == null) {
            callback.onFailure(
                10001,
                "Please finish initSDK first!"
            )
            BiReporter.logSdkEventDefault(
                "query_productinfo_fail",
                params.payGoodsResultParams(
                    true, config.payChannel, goodsIds, "Others",
                    10001, "sdk not init"
                )
            )
            return
        }
        payManager?.queryProductInfo(goodsIds, callback)
    }

    /** Query last order info.  */
    open fun queryLastOrder(
        goodsId: Int,
        callback: OnSdkCallback<QueryOrderInfo>
    ) {
        val manager: PaymentManager? = this.payManager
        if (manager == null) {
            callback.onFailed(10001, "Init first.")
            return
        }
        manager.queryGoodsInfo(goodsId, callback)
    }

    /**
     * Requires a restore callback, since restored orders are reported only through it. With no
     * logged-in user, that callback gets a failure with 10011 and the configured pay channel id.
     * Before init, the last line does nothing.
     */
    open fun checkAndRestoreUnfinishedOrder() {
        if (this@OmniSdkApiManager2.restoreOrderCallback == null) {
            LogUtils.e(
                "RestoreOrderCallback is null, must use the OmniSdkApiManager.INSTANCE.setRestoreOrderCallback to observe the order finished by restore"
            )
            return
        }
        if (AppDataStore.getInstance().currentUser == null) {
            val bundle: Bundle = Bundle()
            bundle.putInt("pay_channel_id", GameConfig.payChannel.channelId)
            if (this@OmniSdkApiManager2.restoreOrderCallback != null) {
                (this@OmniSdkApiManager2.restoreOrderCallback!!).onPaymentFailure(
                    bundle,
                    10011,
                    "需要先登录"
                )
            }
            return
        }

        payManager?.restoreOrders()
    }

    /**
     * Overloads without a context share through the activity stored by init.
     */
    open fun shareImage(bitmap: Bitmap?, shareTitle: String?) {
        SystemShare.shareImage(currentActivity, bitmap, shareTitle)
    }

    open fun shareImage(context: Context?, bitmap: Bitmap?, shareTitle: String?) {
        SystemShare.shareImage(context, bitmap, shareTitle)
    }

    open fun shareText(text: String?, shareTitle: String?) {
        SystemShare.shareText(currentActivity, text, shareTitle)
    }

    open fun shareText(context: Context?, text: String?, shareTitle: String?) {
        SystemShare.shareText(context, text, shareTitle)
    }

    /** Get device info.  */
    open fun getDeviceInfo(context: Context, callback: OnSdkCallback<DeviceInfo>) {
        UDIDUtils.getUDID(context) { udId: String ->
            val device: DeviceInfo = DeviceInfo()
            device.udid = udId
            device.androidID = DeviceUtils.getAndroidID(context) ?: ""
            var country: String? = AppDataStore.getInstance().country
            if (country == null || country.isBlank()) {
                country = Locale.getDefault().country
            }
            val location: JSONObject = JSONObject()
            location.put("country", country)
            location.put("city", AppDataStore.getInstance().city)
            location.put("subdivision", AppDataStore.getInstance().state)
            device.location = location.toString()
            if (!UserPrivacyHelper.isOptOut(context)) {
                LogUtils.d("user not optOut, getDeviceInfo with advertisingID")
                //get google adId success callback
                UDIDUtils.getAdIdFromGoogleService(context) { adId: String ->
                    device.advertisingID = adId
                    callback.onSuccess(device)
                }
            } else {
                LogUtils.d("user optOut, getDeviceInfo with not advertisingID")
                device.advertisingID = ""
                callback.onSuccess(device)
            }
        }
    }

    /**
     * Returns "" when the user opted out. Otherwise it returns the ad id cached by onAppCreate,
     * without a new lookup.
     */
    open val cacheGoogleAdvertisingID: String
        /** Get cache google advertising id.  */
        get() {
            if (UserPrivacyHelper.isOptOut(appContext)) {
                LogUtils.d("user optOut getCacheGoogleAdvertisingID return empty")
                return ""
            }
            return AppDataStore.getInstance().getAdId()
        }

    /** Get google advertising id.  */
    open fun getGoogleAdvertisingID(context: Context, callback: OnSdkCallback<String>) {
        UDIDUtils.getAdId(context) { adId: String ->
            if (adId.isNotBlank()) {
                callback.onSuccess(adId)
            } else {
                callback.onFailed(10003, "Get google adId fail.")
            }
        }
    }

    /** Get user info.  */
    @get:Deprecated(message = "Deprecated is v1.1.3", replaceWith = ReplaceWith("getUserInfo(callback)"))
    open val userInfo: User?
        get() = AppDataStore.getInstance().currentUser

    /**
     * A null callback is only logged. A missing user fails with 10011. The link manager is created
     * on first use with the stored activity, and the current user goes to the response wrapper.
     */
    open fun getUserInfo(userInfoCallback: OnGetUserInfoCallback?) {
        if (userInfoCallback == null) {
            LogUtils.e("Call getUserInfo callback is null, ignore request.")
            return
        }
        val user: User? = AppDataStore.getInstance().currentUser
        if (user == null) {
            userInfoCallback.onFailed(10011, "Login first.")
            return
        }
        if (linkManager == null) {
            linkManager = ChannelLinkManager(currentActivity)
        }
        linkManager?.requestUserInfo(LinkChannelUserInfoCallback(userInfoCallback, user))
    }

    open fun setGuestId(guestId: String?) {
        GuestIdCompatible.setGuestId(guestId)
    }

    /** Link channel to OMNI SDK.  */
    open fun linkChannel(channelType: ChannelType?) {
        DebugViewHelper.logApiCall("linkChannel, $channelType")
        if (this.linkChannelListener == null) {
            LogUtils.e("mOnLinkChannelListener is null, linkChannel is ignored.")
            return
        }
        if (channelType == null) {
            this.linkChannelListener?.onFailure(
                -1, 10000,
                "The channelType is null."
            )
            return
        }
        if (AppDataStore.getInstance().currentUser == null) {
            if (this.linkChannelListener != null) {
                (this.linkChannelListener!!).onFailure(
                    channelType.channelId, 10011,
                    "Login first."
                )
            }
            return
        }
        if (linkManager == null) {
            linkManager = ChannelLinkManager(currentActivity)
        }
        linkManager?.linkChannel(channelType, this.linkChannelListener)
    }

    open fun setOnSwitchAccountListener(listener: OnSwitchAccountListener?) {
        if (personalCenterManager == null) {
            personalCenterManager = PersonalCenterManager()
        }
        personalCenterManager?.setSwitchAccountListener(listener)
    }

    /** Set debug mode.  */
    open fun setDebugMode(debug: Boolean) {
        LogUtils.e("OMNI SDK Debug is $debug")
        GameConfig.debug = debug
        AppsFlyerHelper.setDebug(debug)
        if (this.currentActivity != null) {
            if (debug) {
                DebugViewHelper.showDebugView(this.currentActivity!!)
            } else {
                DebugViewHelper.hideDebugView()
            }
        }
    }

    open fun setDeepLinkListener(deepLinkListener: OnDeepLinkListener?) {
        DeepLinkManager.registerDeepLinkListener(deepLinkListener)
    }

    /** Enable or disable logging.  */
    open fun setLogEnable(enable: Boolean) {
        DebugViewHelper.logApiCall("setLogEnable, $enable")
        logEnabled = enable
        LogUtils.setDebug(logEnabled)
    }

    /** Add BI common params  */
    open fun addBICommonParam(key: String?, value: Any?) {
        BiReporter.putExtraInfo(key, value)
    }

    open fun addBICommonParam(map: Map<String, Any>?) {
        BiReporter.addExtraInfo(map)
    }

    open fun initLogan(context: Context, maxFileSize: Int) {
        LoganManager.init(context, maxFileSize)
    }

    /** Add Logan common values.  */
    open fun addLoganCommonValue(key: String?, value: String?) {
        LoganManager.appendInfo(key, value)
    }

    /** Start write Logan log.  */
    open fun writeLogan(log: String?, type: Int) {
        LoganManager.writeLog(log, type)
    }

    /**
     * Upload Logan log.
     *
     * @param recentDays upload N day logs.
     * @param listener call back.
     */
    open fun uploadLogan(recentDays: Int, listener: OnUploadLogListener) {
        LoganManager.uploadRecentLogs(recentDays, listener)
    }

    /** Show upload Logan view.  */
    open fun showLoganUploadView(activity: Activity?) {
        DialogManager.show(activity)
    }

    /**
     * Reads the game id and key from GameConfig, so it needs init to have stored them first.
     */
    open fun initWordFilter(context: Context) {
        val config: GameConfig = GameConfig
        OmniWordFilterManager.initSDK(context, config.gameId, config.gameKey, null)
    }

    /**
     * The listener will be callback after initWordFilter.
     *
     * @param listener filter word listener.
     */
    open fun initWordFilter(context: Context, listener: OnWordFilterListener) {
        val config: GameConfig = GameConfig
        OmniWordFilterManager.initSDK(
            context,
            config.gameId,
            config.gameKey,
            WordFilterGlobalListener(listener)
        )
    }

    open val isCmpOpen: Boolean
        /**
         * return true if is opened
         */
        get() = false

    open fun searchSensitiveWord(word: String): Boolean {
        return false
    }

    open fun replaceSensitiveWord(word: String): String {
        return ""
    }

    open fun clearWordFilter() {
    }

    /** Log event info to Firebase.  */
    open fun logEventToFirebase(context: Context, event: String?, paramsJson: String?) {
        FirebaseEventManager.logEvent(context, event, paramsJson)
    }

    open fun getFirebaseAppInstanceId(context: Context, callback: OnSdkCallback<String>) {
        FirebaseEventManager.fetchAppInstanceId(context, callback)
    }

    /**
     * Blank JSON is ignored. Defaults are applied only after initRemoteConfig has created the
     * manager; before that the call has no effect.
     */
    open fun setFirebaseCustomData(jsonString: String?) {
        if (jsonString.isNullOrBlank()) {
            return
        }
        remoteConfigManager?.setDefaults(jsonString)
    }

    /**
     * The manager is created once. Later calls initialize the same instance again with new
     * intervals and a new callback.
     */
    open fun initRemoteConfig(
        context: Context, minimumFetchIntervalInSeconds: Long,
        fetchTimeoutInSeconds: Long,
        callback: OnSdkSingleCallback<String>?
    ) {
        if (remoteConfigManager == null) {
            remoteConfigManager = RemoteConfigManager()
        }
        remoteConfigManager?.init(
            context,
            minimumFetchIntervalInSeconds,
            fetchTimeoutInSeconds,
            RemoteConfigUpdateCallback(callback)
        )
    }

    /**
     * The event map starts with code 0 and is passed on to the fetch callback wrapper. Before
     * initRemoteConfig the callback gets {"success":false,"msg":"did not init"}, and the fail
     * event records code 0 with that message.
     */
    open fun fetchRemoteConfig(
        minimumFetchIntervalInSeconds: Int,
        callback: OnSdkSingleCallback<String>?
    ) {
        BiReporter.logSdkEventNoParams("remoteconfig_fetch")
        val launchEvent: MutableMap<String, Any> = LinkedHashMap()
        launchEvent["code"] = 0
        val manager: RemoteConfigManager? = remoteConfigManager
        if (manager == null) {
            val res: JSONObject = JSONObject()
            res.put("success", false)
            res.put("msg", "did not init")
            callback?.onCallback(res.toString())
            launchEvent["msg"] = "did not init"
            BiReporter.logSdkEventDefault("remoteconfig_fetch_fail", launchEvent)
            return
        }
        manager.fetch(
            minimumFetchIntervalInSeconds,
            RemoteConfigFetchCallback(callback, launchEvent)
        )
    }

    /**
     * Same pattern as fetchRemoteConfig; the pre-init response also contains "changed": false.
     */
    open fun activateRemoteConfig(callback: OnSdkSingleCallback<String>?) {
        BiReporter.logSdkEventNoParams("remoteconfig_activate")
        val launchEvent: MutableMap<String, Any> = LinkedHashMap()
        launchEvent["code"] = 0
        val manager: RemoteConfigManager? = remoteConfigManager
        if (manager == null) {
            val res: JSONObject = JSONObject()
            res.put("success", false)
            res.put("changed", false)
            res.put("msg", "did not init")
            callback?.onCallback(res.toString())
            launchEvent["msg"] = "did not init"
            BiReporter.logSdkEventDefault("remoteconfig_activate_fail", launchEvent)
            return
        }
        manager.activate(
            RemoteConfigActivateCallback(callback, launchEvent)
        )
    }

    open fun fetchAndActivateRemoteConfig(callback: OnSdkSingleCallback<String>?) {
        BiReporter.logSdkEventNoParams("remoteconfig_fetch_and_activate")
        val launchEvent: MutableMap<String, Any> = LinkedHashMap()
        launchEvent["code"] = 0
        val manager: RemoteConfigManager? = remoteConfigManager
        if (manager == null) {
            val res: JSONObject = JSONObject()
            res.put("success", false)
            res.put("changed", false)
            res.put("msg", "did not init")
            callback?.onCallback(res.toString())
            launchEvent["msg"] = "did not init"
            BiReporter.logSdkEventDefault("remoteconfig_fetch_and_activate_fail", launchEvent)
            return
        }
        manager.fetchAndActivate(
            RemoteConfigFetchActivateCallback(callback, launchEvent)
        )
    }

    /**
     * Each getter returns a default ("", false, 0L or 0.0) before initRemoteConfig, or when the
     * manager gives no value.
     */
    open fun getRemoteConfigStringValue(configKey: String): String {
        val value: String? = remoteConfigManager?.getString(configKey)
        if (value == null) {
            return ""
        }
        return value
    }

    open fun getRemoteConfigBooleanValue(configKey: String): Boolean {
        return remoteConfigManager?.getBoolean(configKey) ?: false
    }

    open fun getRemoteConfigLongValue(configKey: String): Long {
        return remoteConfigManager?.getLong(configKey) ?: 0L
    }

    open fun getRemoteConfigDoubleValue(configKey: String): Double {
        return remoteConfigManager?.getDouble(configKey) ?: 0.0
    }

    open fun setFirebaseUserId(context: Context, userId: String?) {
        FirebaseEventManager.setUserId(context, userId)
        if (GameConfig.debug) {
            DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.FIREBASE_SET_USERID, userId)
        }
    }

    open fun setFirebaseUserProperty(context: Context, key: String?, value: String?) {
        FirebaseEventManager.setUserProperty(context, key, value)
    }

    /**
     * Updates both Firebase and AppsFlyer; updateFirebaseConsentModeStatus updates Firebase only.
     */
    open fun updateConsentModeStatus(context: Context) {
        FirebaseEventManager.updateConsentModeStatus(context)
        AppsFlyerHelper.updateConsentModeStatus(context)
    }

    /** Init appFlyer sdk.  */
    open fun initAppsFlyer(context: Context) {
        AppsFlyerHelper.initWithManifestKey(context)
    }

    open fun initAppsFlyer(context: Context, appsFlyerDevKey: String) {
        AppsFlyerHelper.initAppsFlyer(context, appsFlyerDevKey)
        if (GameConfig.debug) {
            DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.AF_INIT)
        }
    }

    /** Log event info to AppsFlayer. EventValue is map format param.  */
    open fun logEventToAppsFlyer(
        context: Context, eventType: String?,
        eventValue: Map<String, Any>?
    ) {
        AppsFlyerHelper.logEvent(context, eventType, eventValue)
    }

    /** Log event info to AppsFlayer. EventValueJsonStr is JsonString format param.  */
    open fun logEventToAppsFlyer(context: Context, eventType: String?, eventValueJsonStr: String?) {
        AppsFlyerHelper.logEvent(context, eventType, eventValueJsonStr)
    }

    /** Set the AppsFlayer customer user id.  */
    open fun setAppsFlyerCustomerUserId(userId: String?) {
        AppsFlyerHelper.setCustomerUserId(userId)
        if (GameConfig.debug) {
            DebugViewManager.logIgnoreInit(
                LogType.CHECK_TOOL,
                ToolsType.AF_SET_CUSTOM_ID,
                if (userId == null) "" else userId
            )
        }
    }

    /**
     * onAppCreate also uses this to fill the "afid" BI common param.
     */
    open fun getAppsFlyerUID(context: Context): String {
        val uid: String = AppsFlyerHelper.getAppsFlyerUid(context)
        if (GameConfig.debug) {
            DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.AF_GET_UID, uid)
        }
        return uid
    }

    /** Log event info to Facebook.  */
    open fun logEventToFb(event: String?, params: Bundle?) {
        if (this.facebookEventLogger == null) {
            if (appContext != null) {
                this.facebookEventLogger = FacebookEventManager(appContext!!)
            } else {
                return
            }
        }
        facebookEventLogger?.logEventWithParams(event, params)
    }

    /** Log event info to Facebook.  */
    open fun logEventToFb(event: String?, paramsJsonStr: String?) {
        if (this.facebookEventLogger == null) {
            if (appContext != null) {
                this.facebookEventLogger = FacebookEventManager(appContext!!)
            } else {
                return
            }
        }
        facebookEventLogger?.logEventWithJsonParams(event, paramsJsonStr)
    }

    /** Log event info to Facebook.  */
    open fun logEventToFb(event: String?) {
        if (this.facebookEventLogger == null) {
            if (appContext != null) {
                this.facebookEventLogger = FacebookEventManager(appContext!!)
            } else {
                return
            }
        }
        facebookEventLogger?.logEvent(event)
    }

    open fun setFbAutoLogAppEventsEnabled(enable: Boolean) {
        if (this.facebookEventLogger == null) {
            if (appContext != null) {
                this.facebookEventLogger = FacebookEventManager(appContext!!)
            } else {
                return
            }
        }
        // The result is false when no logger exists or it returns null, and the debug tool entry
        // is written only for a true result in debug mode.
        val succeeded: Boolean =
            if (facebookEventLogger != null) facebookEventLogger?.setAutoLogEnabled(
                appContext, enable
            )
                ?: false else false
        if (succeeded && GameConfig.debug) {
            DebugViewManager.logIgnoreInit(
                LogType.CHECK_TOOL,
                ToolsType.FB_AUTO_LOG_APP_EVENT,
                enable.toString()
            )
        }
    }

    open fun setFbAdvertiserIDCollectionEnabled(enable: Boolean) {
        if (this.facebookEventLogger == null) {
            if (appContext != null) {
                this.facebookEventLogger = FacebookEventManager(appContext!!)
            } else {
                return
            }
        }
        val succeeded: Boolean = if (facebookEventLogger != null) facebookEventLogger
            ?.setAdvertiserIdCollectionEnabled(appContext, enable)
            ?: false else false
        if (succeeded && GameConfig.debug) {
            DebugViewManager.logIgnoreInit(
                LogType.CHECK_TOOL,
                ToolsType.FB_COLLECT_AD_ID,
                enable.toString()
            )
        }
    }

    /** Get SDK version.  */
    open val sdkVersion: String
        get() = "1.24.0"

    /** Send an SMS with the given body.  */
    open fun sendPhoneMessage(activity: Activity, phoneNumber: String?, message: ByteArray?) {
        val intent: Intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phoneNumber"))
        val content: String = if (message != null && message.isNotEmpty()) String(
            message, Charsets.UTF_8
        ) else ""
        intent.putExtra("sms_body", content)
        activity.startActivity(intent)
    }

    /** Get last login channel id.  */
    open fun getLastLoginChannelId(): Int {
        return AppDataStore.getInstance().lastLoginChannelId
    }

    /**
     * volumeType 0 gives the current volume, 1 the minimum and 2 the maximum; any other value,
     * such as 5, falls back to the current volume.
     */
    open fun getStreamVolume(context: Context, volumeType: Int, streamType: Int): Int {
        return when (volumeType) {
            0 -> AppUtils.getStreamCurrentVolume(context, streamType)
            1 -> AppUtils.getStreamMinVolume(context, streamType)
            2 -> AppUtils.getStreamMaxVolume(context, streamType)
            else -> AppUtils.getStreamCurrentVolume(context, streamType)
        }
    }

    /**
     * Null or empty text shows nothing. The span shrinks the whole text to 0.9 of the normal size.
     */
    open fun showToast(activity: Activity, tips: String?) {
        if (!TextUtils.isEmpty(tips)) {
            val spannableStringBuilder: SpannableStringBuilder = SpannableStringBuilder(tips)
            val relativeSize: RelativeSizeSpan = RelativeSizeSpan(0.9f)
            spannableStringBuilder.setSpan(relativeSize, 0, tips!!.length, 0)
            Toast.makeText(activity, spannableStringBuilder, Toast.LENGTH_SHORT).show()
        }
    }

    /** Set sdk language.  */
    open fun setLanguage(activity: Activity, language: GameLanguage) {
        LogUtils.d("setLanguage = $language")
        DebugViewHelper.logApiCall("setLanguage, $language")
        GameConfig.gameLanguage = language
        AppDataStore.getInstance().language = language
        ResourceUtils2.setLanguage(activity.applicationContext, language)
        val locale: Locale = GameLanguage.getLocale(language)
        AIHelpManager.updateLanguage(locale)
    }

    /**
     * Read from the persisted store rather than from GameConfig.
     */
    open val gameLanguage: GameLanguage
        /** Get sdk language.  */
        get() = AppDataStore.getInstance().language

    open val gameId: Int
        get() = GameConfig.gameId

    /**
     * Blank or null values are ignored, so the previous flag or time stays in place.
     */
    open fun setSentryGameInfo(flag: String?, gameTime: String?) {
        if (flag != null && !flag.isBlank()) {
            SentryReporter.gameFlag = flag
        }
        if (gameTime != null && !gameTime.isBlank()) {
            SentryReporter.gameTime = gameTime
        }
    }

    open fun logGameBI(logType: String?, paramsJsonStr: String?, forceUpload: Boolean) {
        BiReporter.logGameJsonStringified(logType, paramsJsonStr, forceUpload)
    }

    open fun logGameBIOld(logType: String?, paramsJsonStr: String?, forceUpload: Boolean) {
        BiReporter.logGameJson(logType, paramsJsonStr, forceUpload)
    }

    /**
     * JvmOverloads generates the shorter Java signatures. The cast changes only the static type of
     * the map, and its entries are passed on as they are.
     */
    @JvmOverloads
    open fun logGameBI(logType: String?, param: Map<String?, Any?>? = null, forceUpload: Boolean = false) {
        @Suppress("UNCHECKED_CAST")
        BiReporter.logGameEvent(logType, param as MutableMap<String, out Any?>?, forceUpload)
    }

    open fun logSdkBI(logType: String, paramsJsonStr: String?, forceUpload: Boolean) {
        BiReporter.logSdkJson(logType, paramsJsonStr, forceUpload)
    }

    open fun enableInitOptimize() {
        LogUtils.d("Call enable init optimize")
        GameConfig.enableInitOptimize = true
    }

    /**
     * Returns false when the device has no vibrator. On API 26 and above a one-shot effect uses
     * both duration and amplitude; older versions use only the duration. Returns true once
     * vibration is requested.
     */
    open fun vibrate(context: Context, param: VibrateParam): Boolean {
        val vibrator: Vibrator? = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        if (vibrator == null || !vibrator.hasVibrator()) {
            //not support
            return false
        }
        param.validate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(
                VibrationEffect.createOneShot(
                    param.duration,
                    param.amplitude
                )
            )
        } else {
            vibrator.vibrate(param.duration)
        }
        return true
    }

    /**
     * The callback runs synchronously with -1 when init has not created the channel manager.
     */
    open fun getChannelTokenStatus(channelType: ChannelType?, sdkCallback: OnSdkSingleCallback<Int>) {
        sdkCallback.onCallback(channelManager?.getChannelLoginState(channelType) ?: -1)
    }

    /** Set the listener called when the privacy view is shown.  */
    open fun setOnShowPrivacyViewListener(
        listener: OnSdkSingleCallback<Any?>
    ) {
        if (this.channelManager == null) {
            this.showPrivacyViewListener = listener
        } else {
            this.channelManager?.setOnShowPrivacyViewListener(listener)
        }
    }

    /**
     * Before init the call is only logged and dropped.
     */
    open fun agreeUserPrivacy() {
        if (this.channelManager == null) {
            LogUtils.d("Call userAgreePrivacy, but sdk not init.")
            return
        }
        this.channelManager!!.userAgreePrivacy()
    }

    /**
     * Same stored-or-direct rule as setOnShowPrivacyViewListener.
     */
    open fun setOnRejectPrivacyListener(listener: OnSdkSingleCallback<Any?>?) {
        if (this.channelManager == null) {
            this.rejectPrivacyListener = listener
        } else {
            channelManager?.setOnRejectPrivacyListener(listener)
        }
    }

    open fun queryAchievementInfo(
        activity: Activity, achievementId: String?, callback: OnSdkSingleCallback<String>
    ) {
        GooglePlayGamesManager.queryAchievementInfo(activity, achievementId, callback)
    }

    open fun unlockAchievement(
        activity: Activity, achievementId: String?, callback: OnSdkSingleCallback<String>
    ) {
        GooglePlayGamesManager.unlockAchievement(activity, achievementId, callback)
    }

    open fun uploadAchievement(
        activity: Activity, paramsJsonArray: String?, callback: OnSdkSingleCallback<String>
    ) {
        GooglePlayGamesManager.uploadAchievements(activity, paramsJsonArray, callback)
    }

    open fun showAchievement(
        activity: Activity,
        callback: OnSdkCallback<Boolean>,
        closeAchievementListener: OnSdkSingleCallback<Int>
    ) {
        GooglePlayGamesManager.showAchievements(activity, callback, closeAchievementListener)
    }

    open fun showLeaderBoard(
        context: Activity,
        leaderBoardId: String?,
        timeSpan: Int,
        collection: Int,
        callback: OnSdkCallback<Boolean>?,
        closeListener: OnSdkSingleCallback<Int>?
    ) {
        LogUtils.e("showLeaderBoard unSupport")
    }

    open fun submitLeaderBoard(
        context: Context,
        leaderBoardId: String,
        score: Long,
        callback: OnSdkCallback<Boolean>?
    ) {
        LogUtils.e("submitLeaderBoard unSupport")
    }

    open fun initGooglePlayGames(context: Context) {
        GooglePlayGamesManager.initPlayGames(context)
    }

    open fun signInGooglePlayGames(
        activity: Activity, sdkCallback: OnSdkCallback<Boolean>
    ) {
        GooglePlayGamesManager.signIn(activity, sdkCallback)
    }

    open fun isGooglePlayGamesAuthenticated(
        activity: Activity,
        sdkCallback: OnSdkCallback<Boolean>
    ) {
        GooglePlayGamesManager.checkAuthenticated(activity, sdkCallback)
    }

    /**
     * 获取google play游戏id
     */
    open fun getGooglePlayGamesPlayerInfo(
        activity: Activity, sdkCallback: OnSdkCallback<GooglePlayGamesPlayerInfo>
    ) {
        GooglePlayGamesManager.getPlayerInfo(activity, sdkCallback)
    }

    open fun saveGameDataWithGoogleRecallAPI(
        activity: Activity, gameData: String?, callback: OnSdkSingleCallback<String>
    ) {
        GooglePlayGamesManager.saveGameData(activity, gameData, callback)
    }

    open fun queryGameDataWithGoogleRecallAPI(activity: Activity, callback: OnSdkSingleCallback<String>) {
        GooglePlayGamesManager.queryGameData(activity, callback)
    }

    open fun getSocialChannelToken(
        requestSocialChannelTokenParam: RequestSocialChannelTokenParam,
        callback: OnSdkCallback<String>
    ) {
        SdkApi.requestSocialChannelToken(requestSocialChannelTokenParam, TokenResponseCallback(callback))
    }

    /**
     * pay_track records the game's choice as 1 or 0 before the flag is set in GameConfig.
     */
    open fun setEnableWebPay(enable: Boolean) {
        LogUtils.d("Call setEnableWebPay = $enable")
        BiReporter.logSdkEventDefault(
            "pay_track",
            PayReportBuilder.buildCodeStep("game_open_webpay", if (enable) 1 else 0)
        )
        GameConfig.enableWebPay = enable
    }

    open fun set3PPWebPayListener(paymentCallback: SdkPaymentCallback) {
        PayManager.setPaymentCallback(MainThreadPaymentCallback(paymentCallback))
    }

    open fun start3PPWebPay(
        context: Context,
        goodsId: String?,
        serverId: String?,
        gameProductId: String?,
        extInfo: String?,
        webPayUrl: String?
    ) {
        PayManager.pay(context, goodsId, serverId, gameProductId, extInfo, webPayUrl)
    }

    /**
     * The same value is placed in every CheckAgeGateResult built by this class.
     */
    open fun getLawRegion(): Int {
        return SdkConfigHolder.lawRegion
    }

    open fun hapticFeedback(activity: Activity, hapticType: Int): Boolean {
        return HapticHelper.performHapticByType(activity, hapticType)
    }

    open fun isHapticSupport(hapticType: Int): Boolean {
        return HapticHelper.isHapticTypeSupported(hapticType)
    }

    /**
     * While capture is active, the lifecycle callbacks pause it once every activity has stopped
     * and resume it when the app returns to the foreground.
     */
    open fun startMonitorScreenShot(activity: Activity, listener: OnScreenCaptureListener?) {
        ScreenCaptureManager.start(activity, listener)
    }

    open fun stopMonitorScreenShot() {
        ScreenCaptureManager.stop()
    }

    /**
     * A nested class that reaches the companion's loginInProgress flag. It keeps the payment
     * manager that existed when login was called and uses it to handle pending orders after a
     * successful login.
     */
    private class LoginCallbackWrapper(
        appContext: Context?,
        payManager: PaymentManager?,
        private val loginCallback: SdkLoginCallback
    ) : SdkLoginCallback {
        private val appContext: Context?
        private val payManager: PaymentManager?

        init {
            this.appContext = appContext
            this.payManager = payManager
        }

        /**
         * Leaves loginInProgress alone, because the login already running still owns the flag.
         */
        fun doingLogin() {
            BiReporter.logSdkEventDefault(
                "notify_login_fail",
                EventParams.resultParams(10026, "Doing login.")
            )
            loginCallback.onFailure(10026, "Doing login.")
        }

        /**
         * The flag is cleared before the game's callback, so the game may start a new login from
         * inside onFailure.
         */
        override fun onFailure(code: Int, msg: String) {
            LogUtils.d("登录失败 code = $code, msg = $msg", true)
            BiReporter.logSdkEventDefault(
                "notify_login_fail", EventParams.resultParams(code, msg)
            )
            loginInProgress = false
            loginCallback.onFailure(code, msg)
            AnrCanaryManager.requestAnrSwitch(appContext)
            AnrCanaryManager.onSdkLogin()
        }

        /**
         * The flag is cleared before the game's callback. Online time left from an earlier session
         * is then reported with the true flag and reset before counting starts for this user;
         * after a logout, which already reset the counter, the count is 0 and nothing is sent
         * again. Finally the user's failed, consumed and unconsumed orders are handled.
         */
        override fun onSuccess(user: User) {
            LogUtils.d("登录成功 $user", true)
            val params = EventParams
            BiReporter.logSdkEventDefault(
                "notify_login_success",
                params.channelIdParams(user.loginChannel)
            )
            loginInProgress = false
            loginCallback.onSuccess(user)
            val onlineTime: LabelCountPair = AppOnlineTimeManager.getAppOnlineTime()
            if (onlineTime.count != 0) {
                LogUtils.d("上报上个用户的在线时长")
                BiReporter.logSdkEvent("online_time", params.onlineTimeParams(onlineTime), true)
                //rest online time counter
                AppOnlineTimeManager.reset()
            }
            //start new user online time counter
            AppOnlineTimeManager.onUserLogin(user)
            payManager?.resendFailedOrders()
            payManager?.notifyConsumedOrders(user)
            payManager?.repairUnconsumedOrders(user)
            ContactsBridge.configLogin(appContext, user)
            UserPrivacyHelper.fetchCustomInfo(appContext, user)
            AnrCanaryManager.requestAnrSwitch(appContext)
            AnrCanaryManager.onSdkLogin()
        }
    }

    open fun shareTextToLine(context: Context, text: String): Boolean {
        return false
    }

    open fun updateAIHelpUserInfo(aiHelpUserInfo: AIHelpUserInfo) {
        AIHelpManager.updateUserInfo(aiHelpUserInfo)
    }

    @Deprecated(message = "Deprecated in v1.17.7.4, v1.18.4", replaceWith = ReplaceWith("updateConsentModeStatus"))
    open fun updateFirebaseConsentModeStatus(context: Context) {
        FirebaseEventManager.updateConsentModeStatus(context)
    }

    open fun uploadFile(
        data: ByteArray,
        fileContentType: String,
        filePattern: String,
        callback: OnSdkCallback<String>?
    ) {
        FileUploader.uploadFile(data, fileContentType, filePattern, callback)
    }

    open fun handleFcmMessageReceived(msgId: String?, data: Map<String, String>) {
        AIHelpManager.handleFcmMessage(msgId, data)
    }

    open fun initAIHelpPushNotification() {
        AIHelpManager.initPush()
        if (GameConfig.debug) {
            DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.AI_HELP_PUSH_INIT)
        }
    }

    open fun setAIHelpPushToken(pushToken: String) {
        AIHelpManager.setPushToken(pushToken)
    }

    open fun setAIHelpUnreadMessageCountListener(callback: OnSdkCallback<Int>) {
        AIHelpManager.setUnreadMessageCountListener(callback)
    }

    open fun setOnReceiveAIHelpPushListener(listener: OnReceiveAIHelpPushListener) {
        AIHelpManager.setOnReceivePushListener(listener)
    }

    open fun showAllFAQSections(showConversationMoment: Int, conversationParam: AIHelpConversationParam) {
        AIHelpManager.showAllFAQSections(showConversationMoment, conversationParam)
    }

    open fun showFAQSection(sectionId: String, showConversationMoment: Int, conversationParam: AIHelpConversationParam) {
        AIHelpManager.showFAQSection(sectionId, showConversationMoment, conversationParam)
    }

    open fun showSingleFAQ(faqId: String, showConversationMoment: Int, conversationParam: AIHelpConversationParam) {
        AIHelpManager.showSingleFAQ(faqId, showConversationMoment, conversationParam)
    }

    open fun showConversation(param: AIHelpConversationParam) {
        AIHelpManager.showConversation(param)
    }

    open fun showConversation(
        playerName: String?,
        playerId: String?,
        playerServerId: String?,
        tags: ArrayList<String>?,
        customData: Map<String, Any>?
    ) {
        // Sets the player's details before opening the conversation, with bot support turned off;
        // showElva differs only in turning the bot on and passing the page flag.
        val info = AIHelpUserInfo()
        info.userId = playerId
        info.userName = playerName
        info.serverId = playerServerId
        info.tags = tags
        info.customData = customData
        AIHelpManager.updateUserInfo(info)
        val param = AIHelpConversationParam()
        param.isBotSupport = false
        AIHelpManager.showConversation(param)
    }

    open fun showElva(
        playerName: String?,
        playerId: String?,
        playerServerId: String?,
        tags: ArrayList<String>?,
        customData: Map<String, Any>?,
        showConversationFlag: Boolean
    ) {
        val info = AIHelpUserInfo()
        info.userId = playerId
        info.userName = playerName
        info.serverId = playerServerId
        info.tags = tags
        info.customData = customData
        AIHelpManager.updateUserInfo(info)
        val param = AIHelpConversationParam()
        param.isBotSupport = true
        param.showConversationInBotPage = showConversationFlag
        AIHelpManager.showConversation(param)
    }

    open fun showFAQs(
        playerName: String?,
        playerId: String?,
        tags: ArrayList<String>?,
        customData: Map<String, Any>?
    ) {
        AIHelpManager.showAllFaqForUser(
            playerName,
            playerId,
            tags,
            customData
        )
    }

    open fun getMailAllowState(onSdkCallback: OnSdkCallback<Int>) {
        AllowSellUploader.getAllowMail(onSdkCallback)
    }

    open fun getAllowSellState(callback: OnSdkCallback<Int>) {
        AllowSellUploader.getAllowSellState(callback)
    }

    open fun setAllowSellState(allowSellState: Int, callback: OnSdkCallback<Any?>) {
        // Always tags the change with the source "game".
        AllowSellUploader.setAllowSellState(allowSellState, "game", callback)
    }

    open fun requestAppReviewFlow(activity: Activity) {
        ReviewHelper.requestReview(activity)
    }

    companion object {

        /**
         * Held in the companion, so every instance shares one pending-login flag.
         */
        private var loginInProgress: Boolean = false

        /**
         * Runs on the UI thread through paySub. payManager is read when the runnable runs, not
         * when paySub was called.
         */
        private fun payOnMainThread(
            apiManager: OmniSdkApiManager2,
            params: PaymentParams,
            callback: SdkPaymentCallback
        ) {
            apiManager.payManager?.paySubscription(params, callback)
        }

        /**
         * Posted to a worker thread by requestUdidForLaunch, after the launch event, so building
         * the installed-apps params does not run inside the UDID callback.
         */
        private fun reportAppCheck(context: Context) {
            BiReporter.logSdkEventDefault(
                "app_check",
                EventParams.installedAppsParams(context)
            )
        }
    }

    /**
     * Registered for every activity of the app by onAppCreate. It counts started activities to
     * detect the app entering the foreground or background, and watches the billing proxy activity
     * to drive the payment manager.
     */
    private val lifecycleCallbacks: ActivityLifecycleAdapter =
        object : ActivityLifecycleAdapter() {
            private var startedActivityCount = 0

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                LogUtils.d(
                    "activity: " + activity.componentName.toShortString() +
                            ", onActivityCreated"
                )
            }

            override fun onActivityStarted(activity: Activity) {
                LogUtils.d(
                    "activity: " + activity.componentName.toShortString() +
                            ", onActivityStarted, obj = " + activity
                )
                // A count of 0 before the increment means the app is coming to the foreground. For
                // example, the game's activity starting from 0 triggers payManager.onPause and
                // resumes screen capture, and the billing proxy starting next raises the count to
                // 2 without repeating this step.
                if (startedActivityCount == 0) {
                    LogUtils.d("APP回到前台")
                    payManager?.onPause()
                    if (ScreenCaptureManager.isCapturing()) {
                        ScreenCaptureManager.resume(activity)
                    }
                }
                startedActivityCount++

                if (activity.componentName == billingComponentName) {
                    LogUtils.e("GoogleProxyBillingActivity onStart")
                    payManager?.onResume()
                }
            }

            override fun onActivityResumed(activity: Activity) {
                LogUtils.d(
                    "activity: " + activity.componentName.toShortString() +
                            ", onActivityResumed"
                )
            }

            override fun onActivityPaused(activity: Activity) {
                LogUtils.d(
                    "activity: " + activity.componentName.toShortString() +
                            ", onActivityPaused"
                )
            }

            override fun onActivityStopped(activity: Activity) {
                LogUtils.d(
                    "activity: " + activity.componentName.toShortString() +
                            ", onActivityStopped"
                )
                // Reaching 0 means no activity of the app is visible, so an active screen capture
                // is paused until the next foreground transition.
                startedActivityCount--

                if (startedActivityCount == 0) {
                    if (ScreenCaptureManager.isCapturing()) {
                        ScreenCaptureManager.pause()
                    }
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                LogUtils.d(
                    "activity: " + activity.componentName.toShortString() +
                            ", onActivityDestroyed"
                )

                if (activity.componentName == billingComponentName) {
                    LogUtils.e("GoogleProxyBillingActivity onDestroy")
                    payManager?.destroyChannels()
                }
            }
        }
}
