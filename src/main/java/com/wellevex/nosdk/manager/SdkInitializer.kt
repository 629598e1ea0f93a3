/*
 * Runs the SDK start-up sequence: a country lookup and a UDID lookup start together, and once the
 * UDID arrives an init request is sent that may include an age check. The request goes through
 * either a plain retry path or an optimized V2 path chosen by GameConfig. Every path finishes in
 * handleInitSuccess or handleInitFail, which take the caller's callback out of pendingCallback so
 * the result is reported at most once. A successful config is cached and replayed when a later
 * request fails. On success the server JSON is applied to SdkConfigHolder before login libraries are
 * checked and the pay store country is fetched.
 */
package com.wellevex.nosdk.manager

import android.content.Context
import android.text.TextUtils
import com.wellevex.common.bi.config.BISdkConfig
import com.wellevex.common.utils.ClassCheckUtils
import com.wellevex.common.utils.GlobalDataManager
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.UDIDUtils
import com.wellevex.network.okhttp.OkHttpRequestManager
import com.wellevex.nosdk.OmniSdkApiManager
import com.wellevex.nosdk.bean.AgeGateItem
import com.wellevex.nosdk.bean.LoginModeType
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.config.SdkConfigHolder
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.net.SdkApi
import com.wellevex.nosdk.utils.DebugViewHelper
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject

/**
 * SDK initialization logic: get UDID, country, init request (V2 retry).
 */
class SdkInitializer {

    /**
     * Holds the init callback until the first result claims it with getAndSet(null); any later
     * success or failure finds null and only logs.
     */
    private val pendingCallback = AtomicReference<OnSdkCallback<Any?>?>()
    /**
     * Counts retries and is shared by the plain and V2 request paths, so both stop after 3 retries
     * (4 attempts in total).
     */
    private var retryCount = 0

    /**
     * The callback is stored before any request starts, because the network callbacks read it from
     * pendingCallback rather than taking it as an argument.
     */
    fun init(context: Context, initCallback: OnSdkCallback<Any?>) {
        this.pendingCallback.set(initCallback)
        // The country lookup runs alongside the UDID lookup, and init success does not wait for
        // it; it only writes AppDataStore and BI parameters.
        requestCountryInfo()
        val appContext = context.applicationContext
        UDIDUtils.getUDID(appContext) { onUdidReceived(it) }
    }

    /**
     * Runs when UDIDUtils delivers the id: it records the id for BI, decides whether the server
     * should check age, and starts the init request.
     */
    private fun onUdidReceived(udid: String) {
        BiReporter.addCommonParam("udid", udid)
        BiReporter.logSdkEventNoParams("sdk_init")
        LogUtils.d("UDID = $udid")

        var checkAge = false
        // Reset retry count for each init request
        retryCount = 0

        // Determine if age gate should be checked in the init request.
        // Check if we have already stored age info.
        val hasStoredAge = AppDataStore.getInstance().ageGateSelectedInfo != null
                || AppDataStore.getInstance().hasCheckedUserAgeInfo()

        // With no stored age data the check is always requested; with stored data it is requested
        // only for a store age signal whose type is not 2. For example, a stored signal of type 2
        // gives false, and stored store age info with a null ageGate also gives false.
        if (hasStoredAge) {
            // Only a stored store age signal that is not of type 2 asks for another check.
            val ageData = AppDataStore.getInstance().ageGateSelectedInfo
            if (ageData != null && ageData.isStoreAgeSignal
                && AppDataStore.getInstance().ageGateSelectedInfo?.type != 2
            ) {
                checkAge = true
            }
        } else {
            checkAge = true
        }

        if (GameConfig.enableInitOptimize) {
            LogUtils.d("enable init optimize, call initRequestV2")
            val cachedConfig = AppDataStore.getInstance().initConfig
            // The timeout is 5000 ms when a non-blank cached config exists and 20000 ms otherwise;
            // with a cache, requestInitV2 hands off to requestInitWithCache.
            requestInitV2(checkAge, if (!cachedConfig.isNullOrBlank()) 5000 else 20000)
        } else {
            LogUtils.d("call initRequest")
            requestInit(checkAge)
        }
    }

    private fun requestInit(checkAge: Boolean) {
        LogUtils.d("initRequest connect timeout = 5000 ms, checkAge = $checkAge")
        // On failure this path first falls back to the cached config and retries only when there
        // is no usable cache.
        SdkApi.initSdk(checkAge, object : SdkApi.ApiCallback {
            override fun onSuccess2(data: JSONObject?) {
                // A null response is cached as an empty string, which isNullOrBlank treats as no
                // cache on the next failure.
                AppDataStore.getInstance().initConfig = data?.toString() ?: ""
                handleInitSuccess(pendingCallback.getAndSet(null), data)
            }

            override fun onFailure(code: Int, msg: String?) {
                LogUtils.e("init request fail, code=$code, msg=$msg")
                val cachedConfig =
                    AppDataStore.getInstance().initConfig
                if (!cachedConfig.isNullOrBlank()) {
                    LogUtils.d("CacheInitConfig: $cachedConfig")
                    // A cached string that is not valid JSON yields null, so the code falls
                    // through to the retry logic instead of reporting success.
                    val data = try {
                        JSONObject(cachedConfig)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    if (data != null) {
                        LogUtils.d("Use old config callback init success")
                        handleInitSuccess(pendingCallback.getAndSet(null), data)
                        return
                    }
                    LogUtils.d("CacheInitConfig can't cast to json config")
                }
                // Each failure recurses with the same checkAge; with retryCount reset to 0 in
                // onUdidReceived, the fourth failure reports failure with the last code and
                // message.
                if (retryCount < 3) {
                    retryCount++
                    LogUtils.d("Retry initRequest: $retryCount times")
                    requestInit(checkAge)
                } else {
                    LogUtils.d("initRequest fail, had retry $retryCount times")
                    handleInitFail(pendingCallback.getAndSet(null), code, msg)
                }
            }
        })
    }

    /**
     * Uses a connect timeout only when no config is cached; with a cache it delegates at once and
     * this method's timeout is not used.
     */
    private fun requestInitV2(checkAge: Boolean, timeout: Int) {
        LogUtils.d("initRequestV2 connect timeout = $timeout ms, checkAge = $checkAge")
        val cachedConfig = AppDataStore.getInstance().initConfig
        if (!cachedConfig.isNullOrBlank()) {
            requestInitWithCache(checkAge)
            return
        }
        SdkApi.initSdkWithTimeout(checkAge, timeout, object : SdkApi.ApiCallback {
            override fun onSuccess2(data: JSONObject?) {
                LogUtils.d("initRequestV2 request success: $data")
                AppDataStore.getInstance().initConfig = data?.toString() ?: ""
                handleInitSuccess(pendingCallback.getAndSet(null), data)
            }

            override fun onFailure(code: Int, msg: String?) {
                LogUtils.e("initRequestV2 request fail, code=$code, msg=$msg")
                // Unknown host: connect to the hosts by fixed IPs instead.
                if (code == 10037) {
                    LogUtils.e("initRequestV2 request fail, unknown host error, set useIpConnect=true")
                    SdkConfigHolder.useIpConnect = true
                    // The backend setting points the fixed addresses at this machine.
                    val local = System.getProperty("backend.url") != null
                    OkHttpRequestManager.setIpForHost("api.example", if (local) "127.0.0.1" else "203.0.113.10")
                    OkHttpRequestManager.setIpForHost("api-qa1.example", if (local) "127.0.0.1" else "203.0.113.11")
                    OkHttpRequestManager.setIpForHost("api-pre.example", if (local) "127.0.0.1" else "203.0.113.12")
                }
                // Shares retryCount with the plain path, so the V2 path also gives up after 3
                // retries, and it never reads the cache because it runs only when none exists.
                if (retryCount < 3) {
                    retryCount++
                    LogUtils.d("Retry initRequest: $retryCount times")
                    requestInitV2(checkAge, timeout)
                    return
                }
                LogUtils.d("initRequest fail, had retry $retryCount times")
                handleInitFail(pendingCallback.getAndSet(null), code, msg)
            }
        })
    }

    /**
     * Sends the plain init request once, with no retry; on failure it replays the cached config as
     * a success.
     */
    private fun requestInitWithCache(checkAge: Boolean) {
        LogUtils.d("initRequestV2 with timeout 5s, cache init config is not null.")
        SdkApi.initSdk(
            checkAge,
            object : SdkApi.ApiCallback {
                override fun onSuccess2(data: JSONObject?) {
                    AppDataStore.getInstance().initConfig = data?.toString() ?: ""
                    handleInitSuccess(pendingCallback.getAndSet(null), data)
                }

                override fun onFailure(code: Int, msg: String?) {
                    LogUtils.e("init request fail, code=$code, msg=$msg")
                    val cachedConfig =
                        AppDataStore.getInstance().initConfig
                    // If the cache is blank or not valid JSON, nothing is reported, and
                    // pendingCallback keeps the callback.
                    if (!cachedConfig.isNullOrBlank()) {
                        LogUtils.d("CacheInitConfig: $cachedConfig")
                        try {
                            val data = JSONObject(cachedConfig)
                            handleInitSuccess(
                                pendingCallback.getAndSet(null), data
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
    }

    /**
     * The callback is taken out by the caller, so only the first result passes the null check and
     * applies the config.
     */
    private fun handleInitSuccess(callback: OnSdkCallback<Any?>?, data: JSONObject?) {
        LogUtils.d("handleInitSuccess: $data")
        if (callback == null) {
            LogUtils.d("handleInitSuccess had callback init result")
            return
        }
        LogUtils.d("callback init success")
        LogUtils.d("\u521d\u59cb\u5316\u6210\u529f\uff0c\u8fd4\u56de\u7684\u914d\u7f6e\uff1a$data", true)
        // Config must be read first, because verifyLoginLibraries uses the login channels and
        // fetchPayStoreCountry uses the limit service flag set here.
        readSdkConfig(data)
        verifyLoginLibraries()
        fetchPayStoreCountry()
        // Success is reported with null data; the config is visible only through SdkConfigHolder.
        callback.onSuccess(null)
        DebugViewHelper.logInitConfig()
    }

    /**
     * Reports failure only if the callback was not already used by an earlier result.
     */
    private fun handleInitFail(callback: OnSdkCallback<Any?>?, code: Int, msg: String?) {
        LogUtils.d("handleInitFail, code=$code, msg=$msg")
        if (callback == null) {
            LogUtils.d("handleInitFail had callback init result")
            return
        }
        LogUtils.d("callback init fail")
        callback.onFailed(code, msg)
    }

    /**
     * Copies server fields into SdkConfigHolder; optInt returns the given default when a key is missing,
     * so guestLogoutSwitch and deepLinkSwitch default to on (1) and most other switches to off
     * (0).
     */
    private fun readSdkConfig(json: JSONObject?) {
        if (json == null) {
            LogUtils.e("Init readSdkConfig json is null")
            return
        }
        SdkConfigHolder.gamesSwitch = json.optInt("gamesSwitch")
        SdkConfigHolder.initLoginChannels(json.optJSONArray("loginChannels"))
        SdkConfigHolder.ageInfo = AgeGateItem.formatList(json.optJSONArray("ageInfo"))
        val storeAgeInfo = AgeGateItem.formatList(json.optJSONArray("storeAgeInfo"))
        val ageInfo = SdkConfigHolder.ageInfo
        // When the server sends no ageInfo and no storeAgeInfo and nothing is stored locally,
        // markNoAgeCheck is recorded in AppDataStore.
        if (ageInfo.isNullOrEmpty()) {
            if (storeAgeInfo.isNullOrEmpty() && !AppDataStore.getInstance().hasCheckedUserAgeInfo()) {
                LogUtils.d("Check ageInfo config, server return storeAgeInfo and ageInfo config is null, set flag! next init don't checkAge.")
                AppDataStore.getInstance().markUserAgeInfoChecked()
            }
        }
        SdkConfigHolder.loginMode = LoginModeType.fromCode(json.optInt("loginType"))
        SdkConfigHolder.guestLogoutSwitch = json.optInt("guestLogoutSwitch", 1)
        SdkConfigHolder.deepLinkSwitch = json.optInt("deepLinkSwitch", 1)
        SdkConfigHolder.lawRegion = json.optInt("lawRegion", 0)
        SdkConfigHolder.doNotSellSwitch = json.optInt("doNotSellSwitch", 0)
        SdkConfigHolder.deleteAccountSwitch = json.optInt("deleteSwitch", 0)
        SdkConfigHolder.group = json.optString("group")
        SdkConfigHolder.transferAccountSwitch = json.optInt("transferAccountSwitch", 0)
        SdkConfigHolder.whitelist = json.optInt("whitelist", 0)
        GlobalDataManager.setWhitelist(SdkConfigHolder.whitelist == 1)
        SdkConfigHolder.serverVersion = json.optString("serverVersion")
        SdkConfigHolder.price = json.optInt("webStoreAuthSwitch", 0)
        SdkConfigHolder.parsePayConfig(json.optJSONObject("webPay"))
        SdkConfigHolder.privacyRequestSwitch = json.optInt("privacyRequestSwitch", 0)
        // Requires OmniSdkApiManager.getAppContext() to be set before init succeeds; otherwise the !!
        // throws here.
        val appContext = OmniSdkApiManager.getAppContext()!!
        // The BI host polling switch counts as on only when the value is exactly 1.
        BISdkConfig.setBIHostPollingSwitch(appContext, json.optInt("biHostPollingSwitch", 0) == 1)
        SdkConfigHolder.parseAllowSellConfig(json.optJSONObject("allowSell"))
        SdkConfigHolder.versionCode = json.optInt("isLimitService", 0)
        SdkConfigHolder.flag = json.optInt("storeIntercept", 0)
        SdkConfigHolder.childProtection = json.optInt("childProtection", 0)
    }

    /**
     * Disables a login channel that is enabled in the config file and by the server
     * when its library is not on the classpath.
     */
    private fun verifyLoginLibraries() {
        // Each channel stays enabled only if it is enabled in GameConfig, listed in the server
        // loginChannels, and its class is on the classpath; this check can turn a flag off but
        // never on.
        val config = GameConfig
        // Try obrezo login
        if (config.isEnableWellevex163Login
            && SdkConfigHolder.supportedChannels.contains(ChannelType.LOGIN_WELLEVEX_163)
        ) {
            LogUtils.d("Config file is open vendor login, and the sdk server config is open vendor login, check whether the vendorLib is exist.")
            config.isEnableWellevex163Login =
                ClassCheckUtils.classIsExist("com.wellevex.platform.WellevexLoginManager")
        }

        // Try google login
        if (config.isEnableGoogleLogin
            && SdkConfigHolder.supportedChannels.contains(ChannelType.LOGIN_GOOGLE_PLAY)
        ) {
            LogUtils.d("Config file is open google login, and the sdk server config is open google login, check whether the googleLib is exist.")
            config.isEnableGoogleLogin =
                ClassCheckUtils.classIsExist("com.google.android.libraries.identity.googleid.GetGoogleIdOption")
        }

        // Try facebook login
        if (config.isEnableFacebookLogin
            && SdkConfigHolder.supportedChannels.contains(ChannelType.LOGIN_FACE_BOOK)
        ) {
            LogUtils.d("Config file is open facebook login, and the sdk server config is open facebook login, check whether the facebookLib is exist.")
            config.isEnableFacebookLogin =
                ClassCheckUtils.classIsExist("com.facebook.login.LoginManager")
        }

        // Try snapChat login
        if (config.isEnableSnapChatLogin
            && SdkConfigHolder.supportedChannels.contains(ChannelType.LOGIN_SNAP_CHAT)
        ) {
            LogUtils.d("Config file is open snapChat login, and the sdk server config is open snapChat login, check whether the snapChatLib is exist.")
            config.isEnableSnapChatLogin =
                ClassCheckUtils.classIsExist("com.belrorix.loginkit.SnapLogin")
        }
    }

    /**
     * Reads the pay store country code when the limit service is open.
     */
    private fun fetchPayStoreCountry() {
        // The country is fetched only when isLimitService is 1, and it is stored asynchronously
        // after the init callback has already fired.
        if (SdkConfigHolder.versionCode == 1) {
            LogUtils.d("isLimitService is open, readPayStoreCountryCode")
            PayConfigManager.getPayStoreConfig(object : OnSdkCallback<String> {
                override fun onFailed(code: Int, msg: String?) {
                    LogUtils.d("readPayStoreCountryCode,code=$code, msg=$msg")
                    // On failure an empty string is stored.
                    SdkConfigHolder.token = ""
                }

                override fun onSuccess(data: String) {
                    SdkConfigHolder.token = data
                }
            })
        }
    }

    /**
     * A BI event marks the start, then exactly one of get_country_suc or get_country_fail is
     * tracked for each response.
     */
    private fun requestCountryInfo() {
        BiReporter.logSdkEventNoParams("get_country_info")
        SdkApi.getGeoIpDetail(object : SdkApi.ApiCallback {
            override fun onSuccess2(data: JSONObject?) {
                if (data != null) {
                    LogUtils.d("\u83b7\u53d6ip\u6570\u636e\u6210\u529f\uff1a$data")
                    val country = data.optString("country")
                    // A response without a non-empty country counts as a failure, and city and
                    // subdivision are then not saved.
                    if (!TextUtils.isEmpty(country)) {
                        val city = data.optString("city")
                        val subdivision = data.optString("subdivision")
                        AppDataStore.getInstance().setCountry(country)
                        AppDataStore.getInstance().setCity(city)
                        AppDataStore.getInstance().setState(subdivision)
                        BiReporter.addCommonParam("country", country)
                        BiReporter.addCommonParam("city", city)
                        BiReporter.addCommonParam("state", subdivision)
                        BiReporter.logSdkEventNoParams("get_country_suc")
                        return
                    }
                    BiReporter.logSdkEventNoParams("get_country_fail")
                    return
                }
                BiReporter.logSdkEventNoParams("get_country_fail")
            }

            override fun onFailure(code: Int, msg: String?) {
                BiReporter.logSdkEventNoParams("get_country_fail")
            }
        })
    }
}
