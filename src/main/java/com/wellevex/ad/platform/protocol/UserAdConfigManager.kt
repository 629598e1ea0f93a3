/*
 * Keeps the per-user ad configuration that decides, for each of the ADMOB, MAX and LEVEL_PLAY
 * mediations, which ad channels are disabled and whether multi-load is on. On startup, init
 * restores a cached server config from preferences; if none is cached, it checks a bundled
 * launch-control JSON asset against device model, memory size and saved country to build one
 * locally. getAdConfig sends device metrics and recent ANR counts to the server, caches the
 * returned JSON and refreshes multiLoadConfig, retrying failed requests. Channel-disable and group
 * queries read userAdConfig, while multi-load queries read multiLoadConfig, which a server success
 * replaces on its own.
 */
package com.wellevex.ad.platform.protocol

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import com.alibaba.fastjson.JSON
import com.wellevex.ad.bean.AdChannelConfigBean
import com.wellevex.ad.bean.AdConfigBean
import com.wellevex.ad.bean.AdLocalLaunchControlBean
import com.wellevex.ad.bean.AdLocalLaunchControlResultBean
import com.wellevex.ad.bean.AdMediationConfigBean
import com.wellevex.ad.bean.Channel
import com.wellevex.ad.bean.Mediation
import com.wellevex.ad.config.AdConfig
import com.wellevex.ad.listener.OnCallback
import com.wellevex.ad.listener.OnSingleCallback
import com.wellevex.ad.net.ApiRequestManager
import com.wellevex.ad.utils.DeviceInfoUtils
import com.wellevex.ad.utils.LogUtils
import com.wellevex.ad.utils.ThreadHelper
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.SpUtils
import org.json.JSONObject
import java.io.InputStream
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Date
import java.util.Locale
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.pow

object UserAdConfigManager {
    /**
     * Channel name that the MAX and LevelPlay disable checks always report as disabled below API
     * 23.
     */
    private const val KYE_CHANNEL_GOOGLE = "Google"
    private const val KEY_USER_AD_CONFIG = "ads_user_ad_config"
    /**
     * Preference flag that lets the local launch-control config be applied at most once while it
     * stays set.
     */
    private const val KEY_READ_LOCAL_LAUNCH_CONTROL_CONFIG_FLAG = "ads_read_local_launch_control"
    private const val KEY_LOCAL_LAUNCH_CONTROL_FILE = "launch_control/ads_launch_control_config.json"

    /**
     * Set by init from the cached string or by launch control; every channel, startup-config and
     * group query reads it, and a server fetch here never reassigns it.
     */
    var userAdConfig: AdConfigBean? = null
    /**
     * Source for the multi-load queries; a server fetch replaces it, while init and launch control
     * copy userAdConfig into it.
     */
    var multiLoadConfig: AdConfigBean? = null

    @JvmStatic
    fun init(context: Context) {
        // Only a null value, meaning nothing is cached, sends startup down the launch-control
        // path.
        val str = SpUtils.getString(context, KEY_USER_AD_CONFIG, null)
        if (str == null) {
            val localLaunchControlConfig = readTextFromAssets(context, KEY_LOCAL_LAUNCH_CONTROL_FILE)
            // A missing or unreadable asset becomes an empty string, which clears both configs.
            handleLocalLaunchControlConfig(context, localLaunchControlConfig ?: "")
        } else {
            // A parse failure leaves the config null, so the queries fall back to their defaults:
            // mediation enabled, no disabled channels, multi-load off.
            userAdConfig = try {
                JSON.parseObject(str, AdConfigBean::class.java)
            } catch (e: Exception) {
                null
            }
            multiLoadConfig = userAdConfig
        }
    }

    @JvmStatic
    fun setLaunchControlConfig(context: Context, config: String) {
        // An external config is ignored once any config is cached, including one saved earlier by
        // launch control.
        if (SpUtils.getString(context, KEY_USER_AD_CONFIG, null) == null) {
            handleLocalLaunchControlConfig(context, config)
        }
    }

    @JvmStatic
    fun getStartUpConfig(mediation: Mediation): String {
        // When the mediation entry is missing, an empty string is serialized in place of the entry
        // object.
        val any: Any = when (mediation) {
            Mediation.ADMOB -> userAdConfig?.mediationConfig?.admob ?: ""
            Mediation.MAX -> userAdConfig?.mediationConfig?.max ?: ""
            Mediation.LEVEL_PLAY -> userAdConfig?.mediationConfig?.ulp ?: ""
        }
        return JSON.toJSONString(any)
    }

    @JvmStatic
    fun isEnableOpenMediation(mediation: Mediation): Boolean {
        return when (mediation) {
            // Each mediation counts as enabled unless its own network's channel is in its disabled
            // list; for example, an admob list holding Google's channel value gives false, and a
            // null config gives true.
            Mediation.ADMOB -> !(userAdConfig?.mediationConfig?.admob?.adsChannels?.contains(Channel.Google.value) ?: false)
            Mediation.MAX -> !(userAdConfig?.mediationConfig?.max?.adsChannels?.contains(Channel.Applovin.value) ?: false)
            Mediation.LEVEL_PLAY -> !(userAdConfig?.mediationConfig?.ulp?.adsChannels?.contains(Channel.IronSource.value) ?: false)
        }
    }

    @JvmStatic
    fun isMediationEnableMultiLoad(mediation: Mediation): Boolean {
        return when (mediation) {
            // Reads multiLoadConfig rather than userAdConfig, so a fresh server response takes
            // effect here before the next init.
            Mediation.ADMOB -> multiLoadConfig?.mediationConfig?.admob?.canAdsMultiLoad ?: false
            Mediation.MAX -> multiLoadConfig?.mediationConfig?.max?.canAdsMultiLoad ?: false
            Mediation.LEVEL_PLAY -> multiLoadConfig?.mediationConfig?.ulp?.canAdsMultiLoad ?: false
        }
    }

    @JvmStatic
    fun getDisabledChannelList(mediation: Mediation): String {
        // Returns a JSON array of disabled channel names, "[]" when the config or entry is
        // missing.
        val adsChannels = when (mediation) {
            Mediation.ADMOB -> userAdConfig?.mediationConfig?.admob?.adsChannels
            Mediation.MAX -> userAdConfig?.mediationConfig?.max?.adsChannels
            Mediation.LEVEL_PLAY -> userAdConfig?.mediationConfig?.ulp?.adsChannels
        } ?: emptyList()
        return JSON.toJSONString(adsChannels)
    }

    @JvmStatic
    fun getConditionGroup(mediation: Mediation): String {
        return when (mediation) {
            Mediation.ADMOB -> userAdConfig?.mediationConfig?.admob?.conditionGroup
            Mediation.MAX -> userAdConfig?.mediationConfig?.max?.conditionGroup
            Mediation.LEVEL_PLAY -> userAdConfig?.mediationConfig?.ulp?.conditionGroup
        } ?: ""
    }

    @JvmStatic
    fun getResultGroup(mediation: Mediation): String {
        return when (mediation) {
            Mediation.ADMOB -> userAdConfig?.mediationConfig?.admob?.resultGroup
            Mediation.MAX -> userAdConfig?.mediationConfig?.max?.resultGroup
            Mediation.LEVEL_PLAY -> userAdConfig?.mediationConfig?.ulp?.resultGroup
        } ?: ""
    }

    @JvmStatic
    fun isDisableChannelInAdmob(channel: String): Boolean {
        val admob = userAdConfig?.mediationConfig?.admob
        return if (admob != null) {
            val disableChannel = admob.adsChannels.contains(channel)
            LogUtils.d("来自admob三方库的调用，channel : ${channel}, disable : ${disableChannel}")
            disableChannel
        } else {
            LogUtils.d("来自admob三方库的调用，channel : ${channel}, disable : false")
            false
        }
    }

    @JvmStatic
    fun isDisableChannelInMax(channel: String): Boolean {
        // Below API 23 the Google channel is disabled before the config is consulted, whatever the
        // config says.
        if (Build.VERSION.SDK_INT < 23) {
            if (TextUtils.equals(channel, KYE_CHANNEL_GOOGLE)) {
                LogUtils.d("来自max三方库的调用，channel : ${channel}, disable : true")
                return true
            }
        }
        val max = userAdConfig?.mediationConfig?.max
        return if (max != null) {
            val disableChannel = max.adsChannels.contains(channel)
            LogUtils.d("来自max三方库的调用，channel : ${channel}, disable : ${disableChannel}")
            disableChannel
        } else {
            LogUtils.d("来自max三方库的调用，channel : ${channel}, disable : false")
            false
        }
    }

    @JvmStatic
    fun isDisableChannelInLevelPlay(channel: String): Boolean {
        if (Build.VERSION.SDK_INT < 23) {
            if (TextUtils.equals(channel, KYE_CHANNEL_GOOGLE)) {
                LogUtils.d("来自levelplay三方库的调用，channel : ${channel}, disable : true")
                return true
            }
        }
        val ulp = userAdConfig?.mediationConfig?.ulp
        return if (ulp != null) {
            val disableChannel = ulp.adsChannels.contains(channel)
            LogUtils.d("来自levelplay三方库的调用，channel : ${channel}, disable : ${disableChannel}")
            disableChannel
        } else {
            LogUtils.d("来自levelplay三方库的调用，channel : ${channel}, disable : false")
            false
        }
    }

    /**
     * Reduces the fetch to one result code for the caller: 0 on success, 1 when every retry
     * failed, 2 when 5 seconds pass first.
     */
    @JvmStatic
    fun getAdConfig(context: Context, requestCallback: OnSingleCallback<Int>) {
        getAdConfig(context, 0, object : OnCallback<Any> {
            // Serializes the timeout task against the request callbacks so that only one of them
            // delivers a code.
            private val lock = ReentrantLock()
            // Cleared after delivery, so whichever path arrives later finds null and does nothing.
            private var callback: OnSingleCallback<Int>? = requestCallback
            private var feature: ScheduledFuture<*>? = null

            init {
                LogUtils.d("getAdConfig start 5s timeout task.")
                // Scheduled while this object is built, before the request starts; after a timeout
                // the request still runs and may cache its result, but the caller hears nothing
                // more.
                feature = ThreadHelper.schedule(5, TimeUnit.SECONDS) {
                    lock.withLock {
                        LogUtils.d("getAdConfig timeout 5s")
                        callback?.callback(2)
                        callback = null
                    }
                }
            }

            override fun onSuccess(any: Any?) {
                lock.withLock {
                    if (callback != null) {
                        // The timeout task is cancelled only if it has not run yet; cancel(true)
                        // may interrupt it.
                        if (feature != null && !feature!!.isDone) {
                            LogUtils.d("getAdConfig success, remove the timeout task.")
                            feature!!.cancel(true)
                            feature = null
                        }
                        callback?.callback(0)
                        callback = null
                    }
                }
            }

            override fun onFailed(code: Int, msg: String) {
                lock.withLock {
                    if (callback != null) {
                        if (feature != null && !feature!!.isDone) {
                            LogUtils.d("getAdConfig failed, remove the timeout task.")
                            feature!!.cancel(true)
                            feature = null
                        }
                        callback?.callback(1)
                        callback = null
                    }
                }
            }
        })
    }

    @JvmStatic
    fun getAdConfig(context: Context, times: Int = 0, requestCallback: OnCallback<Any>? = null) {
        val map: MutableMap<String, Any> = HashMap()
        // Falls back to Build.HARDWARE when the CPU name lookup gives null.
        map["cpuModel"] = DeviceInfoUtils.getCpuName() ?: Build.HARDWARE
        map["cpuCoreNum"] = Runtime.getRuntime().availableProcessors()
        map["memRemain"] = DeviceInfoUtils.getAvailableMemory(context)
        map["memTotal"] = DeviceInfoUtils.getTotalMemorySize()
        map["dwidth"] = DeviceUtils.getScreenWidth(context)
        map["dheight"] = DeviceUtils.getScreenHeight(context)
        map["dppi"] = calculatePPI(context)
        val anrMap = getAnrOccurrences(context)
        // Each value counts the ANRs recorded within that many days, with 0 when a key is absent.
        map["anr1"] = anrMap[1] ?: 0
        map["anr3"] = anrMap[3] ?: 0
        map["anr5"] = anrMap[5] ?: 0
        map["anr7"] = anrMap[7] ?: 0
        map["anr15"] = anrMap[15] ?: 0
        map["anr30"] = anrMap[30] ?: 0
        ApiRequestManager.getAdConfigRequest(context, map, object : OnCallback<JSONObject?> {
            override fun onSuccess(o: JSONObject?) {
                // A null body still counts as success but leaves the cache and both configs
                // untouched.
                if (o != null) {
                    SpUtils.putString(context, KEY_USER_AD_CONFIG, o.toString())
                    // Only multiLoadConfig is refreshed here; userAdConfig takes the new cached
                    // string on the next init.
                    multiLoadConfig = JSON.parseObject(o.toString(), AdConfigBean::class.java)
                    AdConfig.getInstance().setAdServerPreloadingConfig(context, multiLoadConfig?.adServerPreloadingConfig)
                }
                // Runs on success and on the final failure alike, so the multi-load status is
                // refreshed either way.
                AdsMultiLoadConfigManager.updateMediationMultiLoadEnableStatus()
                requestCallback?.onSuccess(null)
            }

            override fun onFailed(code: Int, msg: String) {
                // Attempts with times 0, 1 and 2 retry at once; the failure at times 3 is
                // reported, making four requests in all.
                if (times > 2) {
                    AdsMultiLoadConfigManager.updateMediationMultiLoadEnableStatus()
                    requestCallback?.onFailed(code, msg)
                    return
                }
                getAdConfig(context, times + 1, requestCallback)
            }
        })
    }

    /**
     * Divides the diagonal in pixels by the diagonal in inches; for example, 1080x1920 with xdpi =
     * ydpi = 420 gives 2202.9 px / 5.245 in = 420.
     */
    private fun calculatePPI(context: Context): Int {
        val dm: DisplayMetrics = context.resources.displayMetrics
        val width: Int = dm.widthPixels
        val height: Int = dm.heightPixels
        val xdpi: Float = dm.xdpi
        val ydpi: Float = dm.ydpi
        val diagonalInches: Float = Math.sqrt((width * 1.0 / xdpi).pow(2) + (height * 1.0 / ydpi).pow(2)).toFloat()
        val ppi: Double = Math.sqrt((width * width + height * height).toDouble()) / diagonalInches
        return ppi.toInt()
    }

    /**
     * Every window starts at zero, so each of the six keys is always present in the result.
     */
    private fun getAnrOccurrences(context: Context): MutableMap<Int, Int> {
        val map = mutableMapOf<Int, Int>(
            1 to 0,
            3 to 0,
            5 to 0,
            7 to 0,
            15 to 0,
            30 to 0
        )
        try {
            // The record is a JSON array of epoch-millisecond timestamps, read as an empty array
            // when absent.
            val anrList = JSON.parseArray(SpUtils.getString(context, "anr_record_time_list", "[]"), Long::class.java)
            val list = mutableListOf<Long>()
            anrList?.forEach { elem ->
                list.add(elem)
            }
            val now = Date()
            list.forEach { time ->
                val interval = now.time - time
                // convert truncates to whole days, so an ANR 2.9 days ago gives 2 and is counted
                // in the 3, 5, 7, 15 and 30 windows but not the 1-day one.
                val days = TimeUnit.DAYS.convert(interval, TimeUnit.MILLISECONDS)
                intArrayOf(1, 3, 5, 7, 15, 30).forEach { itemDay ->
                    if (days <= itemDay) {
                        map[itemDay] = map[itemDay]!! + 1
                    }
                }
            }
        } catch (e: Exception) {
        }
        // If parsing throws, the counts stay at zero.
        return map
    }

    private fun handleLocalLaunchControlConfig(context: Context, config: String) {
        LogUtils.d("handleLocalLaunchControlConfig: ${config}")
        // An empty config clears both configs even when the read-once flag is already set.
        if (config.isEmpty()) {
            userAdConfig = null
            multiLoadConfig = null
        } else {
            // The flag is set before parsing, so a config that fails or matches nothing is never
            // tried again on later launches.
            if (!SpUtils.getBoolean(context, KEY_READ_LOCAL_LAUNCH_CONTROL_CONFIG_FLAG, false)) {
                SpUtils.putBoolean(context, KEY_READ_LOCAL_LAUNCH_CONTROL_CONFIG_FLAG, true)
                try {
                    val launchControlBean = JSON.parseObject(config, AdLocalLaunchControlBean::class.java)
                    if (launchControlBean != null) {
                        val conditionGroup = getLocalLaunchConditionGroup(context, launchControlBean)
                        if (conditionGroup.isNullOrEmpty()) {
                            LogUtils.d("Launch control not match.")
                        } else {
                            val resultInfo = getLocalLaunchResultGroup(launchControlBean, conditionGroup)
                            if (resultInfo != null) {
                                userAdConfig = formatResultGroupToUserAdConfig(resultInfo)
                                val userAdConfigStr = JSON.toJSONString(userAdConfig)
                                LogUtils.d("Launch control userAdConfig: ${userAdConfigStr}")
                                // Caching the built config sends later inits down the
                                // cached-string path and makes setLaunchControlConfig ignore new
                                // input.
                                SpUtils.putString(context, KEY_USER_AD_CONFIG, userAdConfigStr)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A parse failure discards any partly built config.
                    userAdConfig = null
                }
                // multiLoadConfig mirrors the launch-control result; when the flag was already
                // set, neither config changes.
                multiLoadConfig = userAdConfig
            }
        }
    }

    /**
     * Returns null when the asset is missing or cannot be read; the stream is closed in every
     * case.
     */
    private fun readTextFromAssets(context: Context, fileName: String): String? {
        var inputStream: InputStream? = null
        return try {
            inputStream = context.assets.open(fileName)
            val buffer = inputStream.readBytes()
            String(buffer, Charsets.UTF_8)
        } catch (e: Exception) {
            null
        } finally {
            inputStream?.close()
        }
    }

    /**
     * Conditions are tried in order and the first match wins; a criterion left empty or without
     * both bounds matches any device.
     */
    private fun getLocalLaunchConditionGroup(context: Context, controlBean: AdLocalLaunchControlBean): String? {
        val deviceModel = DeviceUtils.getDeviceModel()
        // The size is divided by 1024 three times and rounded to one decimal; for example,
        // 3,900,000,000 gives 3.632, formatted "3.6", parsed back as 3.6.
        val totalMemorySize = DeviceInfoUtils.getTotalMemorySize()
        // Fixed '.' separator so the formatted value can be parsed back as a float
        val deviceMemorySize = DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US))
            .format(totalMemorySize / 1024f / 1024f / 1024f)
            .toFloat()
        val country = SpUtils.getString(context, "country")
        LogUtils.d("Launch control deviceModel: ${deviceModel}, deviceMemorySize: ${deviceMemorySize}, country: ${country}")
        controlBean.conditionGroup?.forEach { condition ->
            if (!condition.country.isNullOrEmpty() && (country.isNullOrBlank() || !condition.country!!.contains(country))) {
                return@forEach
            }
            // Passes only when the condition's deviceModel contains this device's model.
            if (!condition.deviceModel.isNullOrEmpty() && !condition.deviceModel!!.contains(deviceModel)) {
                return@forEach
            }
            if (condition.memoryLeft != null && condition.memoryRight != null) {
                // The memory range is half-open: for example, 4.0 fails the range 2 to 4 but
                // passes the range 4 to 6.
                if (deviceMemorySize < condition.memoryLeft!! || deviceMemorySize >= condition.memoryRight!!) {
                    return@forEach
                }
            }
            LogUtils.d("Launch control conditionGroup: ${condition.conditionGroup}")
            return condition.conditionGroup
        }
        return null
    }

    /**
     * Picks the first result entry whose conditionGroup equals the matched group, or null when
     * none does.
     */
    private fun getLocalLaunchResultGroup(controlBean: AdLocalLaunchControlBean, conditionGroup: String): AdLocalLaunchControlResultBean? {
        controlBean.resultGroup?.forEach { result ->
            if (TextUtils.equals(result.conditionGroup, conditionGroup)) {
                LogUtils.d("Launch control resultInfo: ${JSON.toJSONString(result)}")
                return result
            }
        }
        return null
    }

    /**
     * Creates a mediation entry only for a non-empty channel list, so the missing ones keep the
     * query defaults; canAdsMultiLoad is left at its default.
     */
    private fun formatResultGroupToUserAdConfig(resultGroup: AdLocalLaunchControlResultBean): AdConfigBean {
        val userAdConfig = AdConfigBean()
        userAdConfig.mediationConfig = AdMediationConfigBean()

        val admob = resultGroup.admob
        if (!admob.isNullOrEmpty()) {
            userAdConfig.mediationConfig?.admob = AdChannelConfigBean()
            userAdConfig.mediationConfig?.admob?.adsChannels = admob
            userAdConfig.mediationConfig?.admob?.conditionGroup = resultGroup.conditionGroup
            // resultGroup receives the condition group name, so getConditionGroup and
            // getResultGroup report the same value.
            userAdConfig.mediationConfig?.admob?.resultGroup = resultGroup.conditionGroup
        }

        val max = resultGroup.max
        if (!max.isNullOrEmpty()) {
            userAdConfig.mediationConfig?.max = AdChannelConfigBean()
            userAdConfig.mediationConfig?.max?.adsChannels = max
            userAdConfig.mediationConfig?.max?.conditionGroup = resultGroup.conditionGroup
            userAdConfig.mediationConfig?.max?.resultGroup = resultGroup.conditionGroup
        }

        val levelPlay = resultGroup.levelPlay
        if (!levelPlay.isNullOrEmpty()) {
            userAdConfig.mediationConfig?.ulp = AdChannelConfigBean()
            userAdConfig.mediationConfig?.ulp?.adsChannels = levelPlay
            userAdConfig.mediationConfig?.ulp?.conditionGroup = resultGroup.conditionGroup
            userAdConfig.mediationConfig?.ulp?.resultGroup = resultGroup.conditionGroup
        }

        return userAdConfig
    }
}
