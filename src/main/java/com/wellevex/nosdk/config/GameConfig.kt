/*
 * Holds the SDK's process-wide settings as mutable fields of a singleton, filled mostly by init
 * from the app's manifest meta-data. init must run before the other fields hold anything but their
 * declared defaults, and it sets only packageName when the manifest has no meta-data. It hands
 * three key strings to ManifestConfig and one URL to EnvApiManager. It builds an AIHelpConfig only
 * when its three keys and the AIHelp class are all present. setGameId can override the numeric ID
 * later, and toString dumps the state for logging.
 */
package com.wellevex.nosdk.config

import android.content.Context
import android.content.pm.PackageManager
import com.wellevex.common.env.EnvApiManager
import com.wellevex.common.utils.ClassCheckUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.bean.GameLanguage
import com.wellevex.nosdk.channel.ChannelType

/**
 * Game configuration.
 *
 * The data comes from the manifest meta-data.
 */
object GameConfig {

    /**
     * Default client type
     */
    const val DEFAULT_CLIENT_TYPE: String = "app"

    /**
     * Local Debug switch. False is not debug mode.
     */
    var debug: Boolean = false

    /**
     * Unique ID of the game.
     */
    var gameId: Int = 0

    /**
     * Game language
     */
    var gameLanguage: GameLanguage? = null

    /**
     * Game Key
     */
    var gameKey: String = ""

    /**
     * Whether to enable Captcha
     */
    var isEnableCaptcha: Boolean = false

    /**
     * Whether to support opening AIHelp.
     */
    var aiHelpConfig: AIHelpConfig? = null

    /**
     * BI upload action
     */
    var gameBIUploadAction: String = ""

    /**
     * Whether to enable Facebook Login
     */
    var isEnableFacebookLogin: Boolean = true

    /**
     * Whether to enable Google Login
     */
    var isEnableGoogleLogin: Boolean = true

    /**
     * Whether to enable Obrezo Login
     */
    var isEnableWellevex163Login: Boolean = true

    /**
     * Whether to enable SnapChat Login
     */
    var isEnableSnapChatLogin: Boolean = true

    /**
     * Whether to enable Google save games feature
     *
     * Google saved games is disabled by default.
     */
    var isEnableGoogleSavedGames: Boolean = false

    /**
     * Whether to enable Facebook get friends feature
     *
     * Get Facebook friends feature is disabled by default.
     */
    var isEnableGetFacebookFriends: Boolean = false

    /**
     * Login container background opacity
     *
     * Value range: 0.0 - 1.0
     * 0.0: Fully transparent background
     * 0.5: Half transparent background
     * 1.0: Opaque background
     */
    var loginContainerBackgroundOpacity: Float = 0.5f

    var useGameDefinePrivacy: Boolean = false

    /**
     * Silent mode or not (to hidden popup)
     * (no UI)
     */
    var isSilentMode: Boolean = false

    var payChannel: ChannelType = ChannelType.PAY_GOOGLE_BILLING

    var isSamsungPayTestMode = false

    var isHidePayLoading = false

    var enableInitOptimize = false

    /**
     * The same instance is kept for the object's lifetime; init fills it in place through
     * readMetaData.
     */
    val manifestConfig: ManifestConfig = ManifestConfig()

    var packageName: String = ""

    var lineChannelID = ""

    var isTaiWanSdk = false

    var enableSentry = true

    var clientType = DEFAULT_CLIENT_TYPE

    /**
     * Starts empty; init appends two fixed domains and then any extra domains listed in the
     * meta-data.
     */
    var webStoreAuthDomainWhitelist = ArrayList<String>()

    var enableWebPay = true

    var isShowLinkedChannelInfoWithGuest = false

    var enableChat = false

    override fun toString(): String {
        // The URL is not a field of this object; it is read back from EnvApiManager, where init
        // stored it.
        val specialDataRequestUrl = EnvApiManager.getSpecialDataRequestUrl()
        return "GameConfig(debug=$debug, gameId=$gameId, gameLanguage=$gameLanguage, " +
                "isEnableCaptcha=$isEnableCaptcha, " +
                "aiHelpConfig=$aiHelpConfig, " +
                "gameBIUploadAction='$gameBIUploadAction', " +
                "isEnableFacebookLogin=$isEnableFacebookLogin, " +
                "isEnableGoogleLogin=$isEnableGoogleLogin, " +
                "isEnableWellevex163Login=$isEnableWellevex163Login, " +
                "isEnableSnapChatLogin=$isEnableSnapChatLogin, " +
                "isEnableGoogleSavedGames=${isEnableGoogleSavedGames}, " +
                "isEnableGetFacebookFriends=${isEnableGetFacebookFriends}, " +
                "loginContainerBackgroundOpacity=${loginContainerBackgroundOpacity}, "+
                "isSilentMode=${isSilentMode}, "+
                "payChannel=${payChannel}, "+
                "isSamsungPayTestMode=${isSamsungPayTestMode}, "+
                "isHidePayLoading=${isHidePayLoading}, "+
                "manifestConfig=${manifestConfig}, "+
                "lineChannelID=${lineChannelID}, "+
                "isTaiWanSdk=${isTaiWanSdk}, specialDataRequestUrl=$specialDataRequestUrl, " +
                "clientType=$clientType, " +
                "webStoreAuthDomainWhitelist=$webStoreAuthDomainWhitelist, " +
                "enableChat=$enableChat)"
    }

    fun init(context: Context) {
        // Set before the meta-data check, so packageName is filled even when init returns early.
        packageName = context.packageName
        val applicationInfo = context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        )
        val metaData = applicationInfo.metaData

        // On this early return every later field keeps its current value. For example,
        // isEnableCaptcha stays false here, while it becomes true when meta-data exists but lacks
        // its key.
        if (metaData == null) {
            LogUtils.d("The manifest metaData is null.")

            return
        }

        this.manifestConfig.readMetaData(metaData)

        debug = metaData.getBoolean("com.wellevex.nosdk.config.Debug", false)

        // Bundle.getInt with no default gives 0 when the key is absent or holds another type, and
        // the fallback below then uses that 0.
        gameId = metaData.getInt("com.wellevex.nosdk.config.GameID")

        gameKey = metaData.getString("com.wellevex.nosdk.config.GameKey", "")

        // The default here is true, unlike the field's declared default of false.
        isEnableCaptcha = metaData.getBoolean("com.wellevex.nosdk.config.EnableCaptcha", true)

        gameBIUploadAction = metaData.getString("com.wellevex.nosdk.config.GameBIUploadAction", "")
        // Relies on gameId having been read above. For example, gameId 1234 with a blank or
        // missing action gives "sdk.game_1234".
        if (gameBIUploadAction.isBlank()) {
            gameBIUploadAction = "sdk.game_${gameId}"
            LogUtils.e("assets/omnisdk_config com.wellevex.nosdk.config.GameBIUploadAction is null. " +
                    "Use '$gameBIUploadAction' as the value of com.wellevex.nosdk.config.GameBIUploadAction")
        }

        val appKey = metaData.getString("com.wellevex.nosdk.config.AIHelpAppKey")
        val domain = metaData.getString("com.wellevex.nosdk.config.AIHelpDomain")
        val appId = metaData.getString("com.wellevex.nosdk.config.AIHelpAppId")
        // All three strings must be non-blank and the AIHelp class must be loadable. Otherwise
        // aiHelpConfig keeps its previous value, which is null on first run.
        if (!appKey.isNullOrBlank()
            && !domain.isNullOrBlank()
            && !appId.isNullOrBlank() && ClassCheckUtils.classIsExist("net.aihelp.init.AIHelpSupport")
        ) {
            aiHelpConfig = AIHelpConfig(
                appKey,
                domain,
                appId,
            )
        }

        isEnableFacebookLogin = metaData.getBoolean("com.wellevex.nosdk.config.EnableFacebookLogin", true)

        isEnableGoogleLogin = metaData.getBoolean("com.wellevex.nosdk.config.EnableGoogleLogin", true)

        isEnableWellevex163Login = metaData.getBoolean("com.wellevex.nosdk.config.EnableWellevex163Login", true)

        isEnableSnapChatLogin = metaData.getBoolean("com.wellevex.nosdk.config.EnableSnapChatLogin", true)

        isEnableGoogleSavedGames = metaData.getBoolean("com.wellevex.nosdk.config.EnableGoogleSavedGames", false)

        isEnableGetFacebookFriends = metaData.getBoolean("com.wellevex.nosdk.config.EnableGetFacebookFriends", false)

        // The value is read as a string and parsed, so "0.8" gives 0.8f. Text such as "abc"
        // throws, the exception is caught, and the field keeps its previous value. A mapping the
        // Bundle does not hold as a String yields the default "0.5".
        try {
            val str = metaData.getString("com.wellevex.nosdk.config.LoginContainerBackgroundOpacity", "0.5")
            loginContainerBackgroundOpacity = str.toFloat()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        isSilentMode = metaData.getBoolean("com.wellevex.nosdk.config.SilentMode", false)

        // Maps the integer code to a pay channel, so 1 gives Samsung IAP. Any value other than 0,
        // 1 or 2, for example 5, falls back to Google Billing, the same as an absent key.
        metaData.getInt("com.wellevex.nosdk.config.PayChannel", 0).also {
            payChannel = when (it) {
                0 -> ChannelType.PAY_GOOGLE_BILLING
                1 -> ChannelType.PAY_SAMSUNG_IAP
                2 -> ChannelType.PAY_AMAZON_IAP
                else -> ChannelType.PAY_GOOGLE_BILLING
            }
        }

        isSamsungPayTestMode = metaData.getBoolean("com.wellevex.nosdk.config.SamsungPayTestMode", false)

        isHidePayLoading = metaData.getBoolean("com.wellevex.nosdk.config.HidePayLoading", false)

        lineChannelID = metaData.getString("com.wellevex.nosdk.config.LineChannelID", "")

        isTaiWanSdk = metaData.getBoolean("com.wellevex.nosdk.config.TaiWanSdk", false)

        enableSentry = metaData.getBoolean("com.wellevex.nosdk.config.EnableSentry", true)

        // This value is not kept here; it is passed on to EnvApiManager, and it is an empty string
        // when the key is absent.
        metaData.getString("com.wellevex.nosdk.specialDataRequestUrl", "").also {
            EnvApiManager.setSpecialDataRequestUrl(it)
        }

        // Falls back to "app" when the key is absent.
        clientType = metaData.getString("com.wellevex.nosdk.config.ClientType", DEFAULT_CLIENT_TYPE)

        // The two fixed domains are always added before the configured ones.
        webStoreAuthDomainWhitelist.add(".letsplayuno.com")
        webStoreAuthDomainWhitelist.add(".obrezo.com")
        // The value is split on commas, and blank pieces are skipped. For example, "a.com,,b.com"
        // adds "a.com" and "b.com" after the fixed entries.
        metaData.getString("com.wellevex.nosdk.config.WebStoreAuthDomainWhitelist", "").also {
            if (it.isNotBlank()) {
                it.split(",").forEach { domain ->
                    if (domain.isNotBlank()) {
                        webStoreAuthDomainWhitelist.add(domain)
                    }
                }
            }
        }

        isShowLinkedChannelInfoWithGuest = metaData.getBoolean("com.wellevex.nosdk.config.IsShowLinkedChannelInfoWithGuest", false)
        LogUtils.d("isShowLinkedChannelInfoWithGuest: $isShowLinkedChannelInfoWithGuest")

        enableChat = metaData.getBoolean("com.wellevex.nosdk.config.EnableChat", false)
    }

    /**
     * Unlike init, this takes the ID as text. A null or blank string leaves gameId unchanged.
     */
    fun setGameId(strGameId: String?) {
        if(strGameId == null || strGameId.isBlank()) {
            return
        }
        // Text that is not an integer, such as "12a", sets gameId to 0 rather than keeping the old
        // value.
        val newGameId: Int = try {
            strGameId.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
        gameId = newGameId
    }
}
