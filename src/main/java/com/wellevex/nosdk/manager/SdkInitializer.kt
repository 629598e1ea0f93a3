/*
 * Runs the SDK start-up sequence: a country lookup and a UDID lookup start together, and once the
 * UDID arrives an init request is sent that may include an age check. The request goes through
 * either a plain retry path or an optimized V2 path chosen by GameConfig. Every path finishes in
 * handleInitSuccess or handleInitFail, which take the caller's callback out of pendingCallback so
 * the result is reported at most once. A successful config is cached and replayed when a later
 * request fails. On success the server JSON is applied to SdkConfig before login libraries are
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
import com.wellevex.nosdk.bean.LoginTypeParser
import com.wellevex.nosdk.bi.BiTracker
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.config.SdkConfig
import com.wellevex.nosdk.data.SdkDataStore
import com.wellevex.nosdk.net.SdkNetwork
import com.wellevex.nosdk.utils.SdkUtils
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
        // it; it only writes SdkDataStore and BI parameters.
        requestCountryInfo()
        val appContext = context.applicationContext
        UDIDUtils.getUDID(appContext) { onUdidReceived(it) }
    }

    /**
     * Runs when UDIDUtils delivers the id: it records the id for BI, decides whether the server
     * should check age, and starts the init request.
     */
    private fun onUdidReceived(udid: String) {
        BiTracker.setParam("udid", udid)
        BiTracker.trackEvent("sdk_init")
        LogUtils.d("UDID = $udid")

        var checkAge = false
        // Reset retry count for each init request
        retryCount = 0

        // Determine if age gate should be checked in the init request.
        // Check if we have already stored age info.
        val hasStoredAge = SdkDataStore.getInstance().ageGate != null
                || SdkDataStore.getInstance().hasStoreAgeInfo()

        // With no stored age data the check is always requested; with stored data it is requested
        // only for a store age signal whose type is not 2. For example, a stored signal of type 2
        // gives false, and stored store age info with a null ageGate also gives false.
        if (hasStoredAge) {
            // Only a stored store age signal that is not of type 2 asks for another check.
            val ageData = SdkDataStore.getInstance().ageGate
            if (ageData != null && ageData.isStoreAgeSignal
                && SdkDataStore.getInstance().ageGate?.type != 2
            ) {
                checkAge = true
            }
        } else {
            checkAge = true
        }

        if (GameConfig.enableInitOptimize) {
            LogUtils.d("enable init optimize, call initRequestV2")
            val cachedConfig = SdkDataStore.getInstance().cachedInitConfig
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
        SdkNetwork.requestInit(checkAge, object : SdkNetwork.JsonCallback {
            override fun onSuccess(data: JSONObject?) {
                // A null response is cached as an empty string, which isNullOrBlank treats as no
                // cache on the next failure.
                SdkDataStore.getInstance().cachedInitConfig = data?.toString() ?: ""
                handleInitSuccess(pendingCallback.getAndSet(null), data)
            }

            override fun onFailure(code: Int, msg: String?) {
                LogUtils.e("init request fail, code=$code, msg=$msg")
                val cachedConfig =
                    SdkDataStore.getInstance().cachedInitConfig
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
        val cachedConfig = SdkDataStore.getInstance().cachedInitConfig
        if (!cachedConfig.isNullOrBlank()) {
            requestInitWithCache(checkAge)
            return
        }
        SdkNetwork.requestInitWithTimeout(checkAge, timeout, object : SdkNetwork.JsonCallback {
            override fun onSuccess(data: JSONObject?) {
                LogUtils.d("initRequestV2 request success: $data")
                SdkDataStore.getInstance().cachedInitConfig = data?.toString() ?: ""
                handleInitSuccess(pendingCallback.getAndSet(null), data)
            }

            override fun onFailure(code: Int, msg: String?) {
                LogUtils.e("initRequestV2 request fail, code=$code, msg=$msg")
                // Unknown host: connect to the hosts by fixed IPs instead.
                if (code == 10037) {
                    LogUtils.e("initRequestV2 request fail, unknown host error, set useIpConnect=true")
                    SdkConfig.setUseIpConnect(true)
                    OkHttpRequestManager.setIpForHost("api.example", "203.0.113.10")
                    OkHttpRequestManager.setIpForHost("api-qa1.example", "203.0.113.11")
                    OkHttpRequestManager.setIpForHost("api-pre.example", "203.0.113.12")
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
        SdkNetwork.requestInit(
            checkAge,
            object : SdkNetwork.JsonCallback {
                override fun onSuccess(data: JSONObject?) {
                    SdkDataStore.getInstance().cachedInitConfig = data?.toString() ?: ""
                    handleInitSuccess(pendingCallback.getAndSet(null), data)
                }

                override fun onFailure(code: Int, msg: String?) {
                    LogUtils.e("init request fail, code=$code, msg=$msg")
                    val cachedConfig =
                        SdkDataStore.getInstance().cachedInitConfig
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
        // Success is reported with null data; the config is visible only through SdkConfig.
        callback.onSuccess(null)
        SdkUtils.onSdkInitialized()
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
     * Copies server fields into SdkConfig; optInt returns the given default when a key is missing,
     * so guestLogoutSwitch and deepLinkSwitch default to on (1) and most other switches to off
     * (0).
     */
    private fun readSdkConfig(json: JSONObject?) {
        if (json == null) {
            LogUtils.e("Init readSdkConfig json is null")
            return
        }
        SdkConfig.setGamesSwitch(json.optInt("gamesSwitch"))
        SdkConfig.setLoginChannels(json.optJSONArray("loginChannels"))
        SdkConfig.setAgeInfo(AgeGateItem.formatList(json.optJSONArray("ageInfo")))
        SdkConfig.setStoreAgeInfo(AgeGateItem.formatList(json.optJSONArray("storeAgeInfo")))
        val ageInfo = SdkConfig.getAgeInfo()
        // When the server sends no ageInfo and no storeAgeInfo and nothing is stored locally,
        // markNoAgeCheck is recorded in SdkDataStore.
        if (ageInfo.isNullOrEmpty()) {
            val storeAgeInfo = SdkConfig.getStoreAgeInfo()
            if (storeAgeInfo.isNullOrEmpty() && !SdkDataStore.getInstance().hasStoreAgeInfo()) {
                LogUtils.d("Check ageInfo config, server return storeAgeInfo and ageInfo config is null, set flag! next init don't checkAge.")
                SdkDataStore.getInstance().markNoAgeCheck()
            }
        }
        SdkConfig.setLoginType(LoginTypeParser.parse(json.optInt("loginType")))
        SdkConfig.setGuestLogoutSwitch(json.optInt("guestLogoutSwitch", 1))
        SdkConfig.setDeepLinkSwitch(json.optInt("deepLinkSwitch", 1))
        SdkConfig.setLawRegion(json.optInt("lawRegion", 0))
        SdkConfig.setDoNotSellSwitch(json.optInt("doNotSellSwitch", 0))
        SdkConfig.setDeleteSwitch(json.optInt("deleteSwitch", 0))
        SdkConfig.setGroup(json.optString("group"))
        SdkConfig.setTransferAccountSwitch(json.optInt("transferAccountSwitch", 0))
        SdkConfig.setWhitelist(json.optInt("whitelist", 0))
        GlobalDataManager.setWhitelist(SdkConfig.getWhitelist() == 1)
        SdkConfig.setServerVersion(json.optString("serverVersion"))
        SdkConfig.setWebStoreAuthSwitch(json.optInt("webStoreAuthSwitch", 0))
        SdkConfig.setWebPay(json.optJSONObject("webPay"))
        SdkConfig.setPrivacyRequestSwitch(json.optInt("privacyRequestSwitch", 0))
        // Requires OmniSdkApiManager.appContext to be set before init succeeds; otherwise the !!
        // throws here.
        val appContext = OmniSdkApiManager.appContext!!
        // The BI host polling switch counts as on only when the value is exactly 1.
        BISdkConfig.setBIHostPollingSwitch(appContext, json.optInt("biHostPollingSwitch", 0) == 1)
        SdkConfig.setAllowSell(json.optJSONObject("allowSell"))
        SdkConfig.setLimitService(json.optInt("isLimitService", 0))
        SdkConfig.setStoreIntercept(json.optInt("storeIntercept", 0))
        SdkConfig.setChildProtection(json.optInt("childProtection", 0))
        SdkConfig.setShowDnssSwitch(json.optInt("showDnssSwitch", 0))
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
            && SdkConfig.getLoginChannels().contains(ChannelType.LOGIN_WELLEVEX_163)
        ) {
            LogUtils.d("Config file is open vendor login, and the sdk server config is open vendor login, check whether the vendorLib is exist.")
            config.isEnableWellevex163Login =
                ClassCheckUtils.classIsExist("com.wellevex.platform.WellevexLoginManager")
        }

        // Try google login
        if (config.isEnableGoogleLogin
            && SdkConfig.getLoginChannels().contains(ChannelType.LOGIN_GOOGLE_PLAY)
        ) {
            LogUtils.d("Config file is open google login, and the sdk server config is open google login, check whether the googleLib is exist.")
            config.isEnableGoogleLogin =
                ClassCheckUtils.classIsExist("com.google.android.libraries.identity.googleid.GetGoogleIdOption")
        }

        // Try facebook login
        if (config.isEnableFacebookLogin
            && SdkConfig.getLoginChannels().contains(ChannelType.LOGIN_FACE_BOOK)
        ) {
            LogUtils.d("Config file is open facebook login, and the sdk server config is open facebook login, check whether the facebookLib is exist.")
            config.isEnableFacebookLogin =
                ClassCheckUtils.classIsExist("com.facebook.login.LoginManager")
        }

        // Try snapChat login
        if (config.isEnableSnapChatLogin
            && SdkConfig.getLoginChannels().contains(ChannelType.LOGIN_SNAP_CHAT)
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
        if (SdkConfig.getLimitService() == 1) {
            LogUtils.d("isLimitService is open, readPayStoreCountryCode")
            PayStoreHelper.requestPayStoreCountry(object : OnSdkCallback<String> {
                override fun onFailed(code: Int, msg: String?) {
                    LogUtils.d("readPayStoreCountryCode,code=$code, msg=$msg")
                    // On failure an empty string is stored, the same value stored for a null
                    // success.
                    SdkConfig.setPayStoreCountryCode("")
                }

                override fun onSuccess(data: String?) {
                    SdkConfig.setPayStoreCountryCode(data ?: "")
                }
            })
        }
    }

    /**
     * A BI event marks the start, then exactly one of get_country_suc or get_country_fail is
     * tracked for each response.
     */
    private fun requestCountryInfo() {
        BiTracker.trackEvent("get_country_info")
        SdkNetwork.getCountryInfo(object : SdkNetwork.JsonCallback {
            override fun onSuccess(data: JSONObject?) {
                if (data != null) {
                    LogUtils.d("\u83b7\u53d6ip\u6570\u636e\u6210\u529f\uff1a$data")
                    val country = data.optString("country")
                    // A response without a non-empty country counts as a failure, and city and
                    // subdivision are then not saved.
                    if (!TextUtils.isEmpty(country)) {
                        val city = data.optString("city")
                        val subdivision = data.optString("subdivision")
                        SdkDataStore.getInstance().saveCountry(country)
                        SdkDataStore.getInstance().saveCity(city)
                        SdkDataStore.getInstance().saveSubdivision(subdivision)
                        BiTracker.setParam("country", country)
                        BiTracker.setParam("city", city)
                        BiTracker.setParam("state", subdivision)
                        BiTracker.trackEvent("get_country_suc")
                        return
                    }
                    BiTracker.trackEvent("get_country_fail")
                    return
                }
                BiTracker.trackEvent("get_country_fail")
            }

            override fun onFailure(code: Int, msg: String?) {
                BiTracker.trackEvent("get_country_fail")
            }
        })
    }
}
