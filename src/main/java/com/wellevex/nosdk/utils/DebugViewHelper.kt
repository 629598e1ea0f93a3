/*
 * Shows the debug overlay and feeds it text built from SDK config, app info, manifest meta-data
 * and network traffic. showDebugView checks that the manifest requests SYSTEM_ALERT_WINDOW,
 * creates the view through DebugViewManager and pushes the static config sections once. The
 * isShowing flag is shared by all methods: it blocks a second show, and while it is false the
 * runtime log methods drop their messages. setThirdPartSdkLogEnable is separate and only toggles
 * the Facebook SDK and AppsFlyer debug logging.
 */
package com.wellevex.nosdk.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.wellevex.common.debugview.DebugViewManager
import com.wellevex.common.debugview.LogType
import com.wellevex.common.debugview.ToolsType
import com.wellevex.common.env.EnvManager
import com.wellevex.common.utils.ClassCheckUtils
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.config.SdkConfigHolder
import com.wellevex.nosdk.logevent.appsflyer.AppsFlyerHelper

/**
 * Description: Debug hover view helper, shows SDK configuration and logs in the debug view.
 */
object DebugViewHelper {
    /**
     * Becomes true only after the permission check passes and false again in hideDebugView;
     * logDebug, logApiRequest and logApiResponse read it, but the logIgnoreInit config sections do
     * not.
     */
    private var isShowing = false

    @JvmStatic
    fun showDebugView(activity: Activity) {
        // Check if the app has SYSTEM_ALERT_WINDOW
        val pm: PackageManager = activity.packageManager

        // If the package lookup throws NameNotFoundException, or returns null, the permission
        // check is skipped and the view is still shown.
        try {
            val info: PackageInfo? = pm.getPackageInfo(
                activity.packageName,
                PackageManager.GET_PERMISSIONS
            )
            if (info != null) {
                val requestedPermissions = info.requestedPermissions
                // The spread turns the requestedPermissions array into a list so contains can be
                // used; a null array means no permissions were requested at all.
                if (requestedPermissions == null || !listOf(*requestedPermissions)
                        .contains(Manifest.permission.SYSTEM_ALERT_WINDOW)
                ) {
                    // No SYSTEM_ALERT_WINDOW, no need to show debug view
                    LogUtils.e("没有SYSTEM_ALERT_WINDOW权限，无法显示Debug悬浮球")
                    // Returning here leaves isShowing false, so later log calls keep dropping
                    // their messages.
                    return
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // A repeated call returns early, so init and show run once per show/hide cycle.
        if (isShowing) {
            return
        }
        isShowing = true
        DebugViewManager.init()
        // The current environment goes in as its enum ordinal, so reordering the constants of that
        // enum changes the value the view receives.
        DebugViewManager.show(activity, EnvManager.getEnv(activity).ordinal)

        // The config sections are pushed once per show; changes made later to GameConfig appear
        // only after hiding and showing again.
        logLoginConfig()
        logAppInfo(activity)
    }

    @JvmStatic
    fun hideDebugView() {
        // Hiding when nothing is shown does nothing; after a hide, the runtime log methods drop
        // messages until showDebugView runs again.
        if (!isShowing) {
            return
        }
        isShowing = false
        DebugViewManager.hide()
    }

    @JvmStatic
    fun logApiCall(log: String) {
        // Goes through logDebug, so the prefixed message is also dropped while hidden.
        logDebug("调用接口：$log")
    }

    @JvmStatic
    fun logDebug(log: String) {
        // Messages logged while hidden are discarded, not buffered for later.
        if (isShowing) {
            DebugViewManager.logWithTime(LogType.NORMAL_LOG, log)
        }
    }

    @JvmStatic
    fun logApiRequest(url: String, header: Map<String, String>?, params: Map<String, Any>) {
        // A null header shows up as the text "null" in the template.
        if (isShowing) {
            DebugViewManager.logWithTime(
                LogType.NET_LOG,
                "SdkApiRequest\nUrl: $url\nHeader: $header\nParams: $params"
            )
        }
    }

    @JvmStatic
    fun logApiResponse(url: String, response: String?, success: Boolean) {
        if (isShowing) {
            DebugViewManager.logWithTime(
                LogType.NET_LOG,
                "SdkApiResponse<success:$success>\nurl: $url\nresponse: $response"
            )
        }
    }

    @JvmStatic
    fun logInitConfig() {
        // Does not check isShowing; it sends the server init config through logIgnoreInit whenever
        // it is called.
        val sdkConfig = SdkConfigHolder
        val result = "服务器返回的初始化配置：" +
                "\nLoginMode: " + sdkConfig.loginMode +
                "\nGamesSwitch: " + sdkConfig.gamesSwitch +
                "\nLoginChannels: " + SdkConfigHolder.supportedChannels +
                "\nAgeGateConfig: " + sdkConfig.ageInfo +
                "\nGuestLogoutSwitch: " + sdkConfig.guestLogoutSwitch +
                "\nDeepLinkSwitch: " + sdkConfig.deepLinkSwitch +
                "\nLawRegion: " + sdkConfig.lawRegion +
                "\nDoNotSellSwitch: " + sdkConfig.doNotSellSwitch +
                "\nDeleteAccountSwitch: " + sdkConfig.deleteAccountSwitch +
                "\nGroup: " + sdkConfig.group
        DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.INIT_CONFIG, result)
    }

    private fun logLoginConfig() {
        // Each payment line compares payChannel with one ChannelType constant and shows the on or
        // off label; the Samsung line also adds its test-mode flag.
        val result = "GameID: " + GameConfig.gameId +
                "\nGameKey: " + GameConfig.gameKey +
                "\nLanguage：" + GameConfig.gameLanguage +
                "\nAIHelp客服功能：" + (if (GameConfig.aiHelpConfig != null) "开启" else "关闭") +
                "\n\n登录配置：" +
                "\n静默模式：" + (if (GameConfig.isSilentMode) "开启" else "关闭") +
                "\n登录渠道配置：" +
                "\n\t\t\t\t谷歌登录：" + GameConfig.isEnableGoogleLogin +
                "\n\t\t\t\tFacebook登录：" + GameConfig.isEnableFacebookLogin +
                "\n\t\t\t\tSnapChat登录：" + GameConfig.isEnableSnapChatLogin +
                "\n\t\t\t\tMattel163登录：" + GameConfig.isEnableWellevex163Login +
                "\n支付配置：" +
                "\n支付Loading配置：" + (if (GameConfig.isHidePayLoading) "开启" else "关闭") +
                "\n\t\t\t\t三星支付：" + (if (GameConfig.payChannel == ChannelType.PAY_SAMSUNG_IAP) "开启" else "关闭") + "；测试模式："+ GameConfig.isSamsungPayTestMode +
                "\n\t\t\t\t谷歌支付：" + (if (GameConfig.payChannel == ChannelType.PAY_GOOGLE_BILLING) "开启" else "关闭") +
                "\n\n\t\t\t\t亚马逊支付：" + (if (GameConfig.payChannel == ChannelType.PAY_AMAZON_IAP) "开启" else "关闭") +
                "\n\n其他配置：" +
                "\n谷歌云存档：" + (GameConfig.isEnableGoogleSavedGames) +
                "\nFacebook好友列表：" + (GameConfig.isEnableGetFacebookFriends) +
                "\nGameBIUploadAction：" + (GameConfig.gameBIUploadAction) +
                "\nClientType：" + (GameConfig.clientType)
        DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.LOGIN_CONFIG, result)
    }


    private fun logAppInfo(context: Context) {
        // The package type is the fixed text "release" and is not read from the build.
        val result = "系统版本：Android " + DeviceUtils.getSystemVersion() +
                "\n应用Version: " + DeviceUtils.getVersionName(context) +
                "\n应用code：" + DeviceUtils.getVersionCode(context) +
                "\n包体Type：" + "release" +
                "\n包名：" + context.packageName
        DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.NORMAL_CONFIG, result)

        val appMetaData =
            context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            ).metaData
        // Manifests without any meta-data give null here; the general section has already been
        // logged, so only the per-library sections are skipped.
        if (appMetaData == null) {
            LogUtils.d("The manifest metaData is null.")
            return
        }
        // Bundle.getString returns null for an absent key, shown as "null"; the library version
        // numbers here are fixed text and do not follow the real dependencies.
        var infoResult = "AppId：" + appMetaData.getString("com.google.android.gms.games.APP_ID") +
                "\nServerClientId：" + appMetaData.getString("com.wellevex.nosdk.google.WEB_CLIENT_ID") +
                "\n依赖库版本：" + "19.2.0"
        DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.GOOGLE_CONFIG, infoResult)
        // getBoolean without a default gives false when the friends-list key is missing.
        infoResult = "AppId：" + appMetaData.getString("com.facebook.sdk.ApplicationId") +
                "\n是否可以获取好友列表：" + appMetaData.getBoolean("com.wellevex.nosdk.config.EnableGetFacebookFriends") +
                "\n依赖库版本：" + "16.2.0"
        DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.FB_CONFIG, infoResult)
        // Concatenating with "" turns the boolean into text; a missing key is reported as false.
        DebugViewManager.logIgnoreInit(
            LogType.CHECK_TOOL,
            ToolsType.FB_AUTO_LOG_APP_EVENT,
            "" + appMetaData.getBoolean("com.facebook.sdk.AutoLogAppEventsEnabled", false)
        )
        DebugViewManager.logIgnoreInit(
            LogType.CHECK_TOOL,
            ToolsType.FB_COLLECT_AD_ID,
            "" + appMetaData.getBoolean("com.facebook.sdk.AdvertiserIDCollectionEnabled", false)
        )
        infoResult = "DevKey：" + appMetaData.getString("com.wellevex.nosdk.APPS_FLYER_DEV_KEY") +
                "\n依赖库版本：" + "6.13.0"
        DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.AF_CONFIG, infoResult)
        // The Firebase section carries only a fixed version text, no manifest values.
        DebugViewManager.logIgnoreInit(
            LogType.CHECK_TOOL,
            ToolsType.FIREBASE_CONFIG,
            "依赖库版本：" + "33.11.0"
        )
        infoResult = "AppKey：" + appMetaData.getString("com.wellevex.nosdk.config.AIHelpAppKey") +
                "\nDomain：" + appMetaData.getString("com.wellevex.nosdk.config.AIHelpDomain") +
                "\nAppId：" + appMetaData.getString("com.wellevex.nosdk.config.AIHelpAppId") +
                "\n依赖库版本：" + "3.4.11"
        DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.AI_HELP_CONFIG, infoResult)
        infoResult = "ClientId：" + appMetaData.getString("com.belrorix.kit.clientId") +
                "\nRedirectUrl：" + appMetaData.getString("com.belrorix.kit.redirectUrl") +
                "\n依赖库版本：" + "2.1.0"
        DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.SNAPCHAT_CONFIG, infoResult)
    }

    /**
     * This method is used to control whether to open the debug switches of third-party SDKs.
     */
    @JvmStatic
    fun setThirdPartSdkLogEnable(isEnabled: Boolean) {
        // 1. Facebook: set the debug switch of FacebookSdk
        if (ClassCheckUtils.classIsExist("com.facebook.FacebookSdk")) {
            // Runs only when classIsExist reports the Facebook SDK class as present, so builds
            // without it skip straight to AppsFlyer.
            LogUtils.d("setThirdPartSdkLogEnable to set facebook debug $isEnabled")
            // Enabling turns on debug mode and adds five logging behaviors; disabling only turns
            // debug mode off and removes none of the behaviors added earlier.
            if (isEnabled) {
                FacebookSdk.setIsDebugEnabled(true)
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
                FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO)
                FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING)
                FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS)
                FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS)
            } else {
                FacebookSdk.setIsDebugEnabled(false)
            }
        }

        // 2. AppsFlyer
        AppsFlyerHelper.setDebug(isEnabled)
    }
}
