/*
 * Builds the key-value maps that the ad SDK reports as BI analytics events, one builder per stage:
 * initialization, game-triggered and internal ad requests, load and show results, revenue, clicks,
 * closes, rewards, play requests and the preloading config. Every builder starts from
 * getCommonBIData, which seeds the mediation label and the device memory in GB, then adds its own
 * stage fields and turns missing AdData or error fields into "", 0 or -1. Two pieces of state are
 * shared: the companion's mediation label, set by setCommonMediation, and AdSessionID.time, which
 * some builders read and reset. Because of that, the order of calls decides the durations: the
 * inner load results and the show results restart the session clock, while the close and reward
 * builders only read it.
 */
package com.wellevex.ad.log

import com.wellevex.ad.bean.AdData
import com.wellevex.ad.bean.AdLoadReasonType
import com.wellevex.ad.bean.AdValueData
import com.wellevex.ad.bean.InitParams
import com.wellevex.ad.bean.WellevexAdError
import com.wellevex.ad.bean.Mediation
import com.wellevex.ad.config.AdPreloadingConfig
import com.wellevex.ad.platform.protocol.UserAdConfigManager
import com.wellevex.ad.utils.AdSessionIDManager.AdSessionID
import com.wellevex.ad.utils.DeviceInfoUtils
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

class BIDataUtils {
    companion object {

        /**
         * Fallback label for builders that get no Mediation argument. It stays "" until
         * setCommonMediation runs. The failure builders also compare it with LEVEL_PLAY to choose
         * where responseInfo comes from.
         */
        private var mediation = ""
        /**
         * Evaluated once, when the companion is initialized. The division by 1073741824 (1024³) is
         * followed by rounding to two decimals: 8000000000 gives 7.4506, then 745.06, rounds to
         * 745 and ends as 7.45. If the lookup throws, "arm" is reported as 0 and class
         * initialization does not fail.
         */
        private val totalMemoryWithGB = try {
            (DeviceInfoUtils.getTotalMemorySize() / 1073741824f * 100).roundToInt() / 100f
        } catch (e: Exception) {
            0f
        }

        /**
         * Changes the mediation for every later event built without an explicit Mediation, and
         * changes which error text the failure builders report.
         */
        @JvmStatic
        fun setCommonMediation(m: Mediation) {
            mediation = m.label
        }

        /**
         * Each call returns a new HashMap, so callers may add keys without touching other events.
         * An explicit m wins over the stored label, and null falls back to the label set by
         * setCommonMediation.
         */
        private fun getCommonBIData(m: Mediation? = null): MutableMap<String, Any?> {
            val data = HashMap<String, Any?>()
            data["mediation"] = m?.label ?: mediation
            data["arm"] = totalMemoryWithGB
            return data
        }

        /**
         * Adds the content-rating code and the law region to the common fields, using the
         * Mediation passed in rather than the stored label.
         */
        @JvmStatic
        fun getInitData(mediation: Mediation, initParams: InitParams): Map<String, Any?> {
            // Matching is exact and case-sensitive, so "g", "MA" or null all fall to the else
            // branch and report 3.
            val data = getCommonBIData(mediation)
            // 内容分级: G=0, PG=1, T=2, 其他(含MA)=3
            data["rating"] = when (initParams.maxAdContentRating) {
                "G" -> {
                    0
                }

                "PG" -> {
                    1
                }

                "T" -> {
                    2
                }

                else -> {
                    3
                }
            }
            data["law_region"] = initParams.region
            return data
        }

        /**
         * Uses the given mediation both for the common label and for the three UserAdConfigManager
         * group lookups. anrStatus defaults to 0 and msg to "", so a Kotlin caller that passes
         * only success reports an empty reason.
         */
        @JvmStatic
        fun getInitResultData(
            mediation: Mediation,
            duration: Long,
            success: Boolean,
            anrStatus: Int = 0,
            msg: String = ""
        ): Map<String, Any?> {
            val data = getCommonBIData(mediation)
            // Success is encoded as the integers 1 and 0, not as a Boolean, matching the status
            // field of the load and show events.
            data["status"] = if (success) 1 else 0
            data["reason"] = msg
            data["adchanneldisabled"] =
                UserAdConfigManager.getDisabledChannelList(mediation)//禁用的渠道列表
            data["duration"] = duration//初始化耗时
            data["initresultid"] = UserAdConfigManager.getResultGroup(mediation)//初始化结果命中组id
            data["initconditiontid"] =
                UserAdConfigManager.getConditionGroup(mediation)//触发初始化命中组id
            data["extinfo"] = ""//扩展字段
            data["anrstatus"] = anrStatus//anr状态
            return data
        }

        /**
         * Turns the integer ad-type code into the string form the other builders take. Codes other
         * than 1, 2 and 3 give "", which then goes out as the adtype field.
         */
        @JvmStatic
        fun getAdType(adType: Int): String {
            return when (adType) {
                1 -> {
                    "interstitial"
                }

                2 -> {
                    "rewardvideo"
                }

                3 -> {
                    "banner"
                }

                else -> {
                    ""
                }
            }
        }

        @JvmStatic
        fun getGameCallAdRequestData(adType: String, adUnitId: String): Map<String, Any?> {
            return getGameCallAdRequestData(adType, adUnitId, false)
        }

        @JvmStatic
        fun getGameCallAdRequestData(
            adType: String,
            adUnitId: String,
            isPreloadingOpen: Boolean
        ): Map<String, Any?> {
            // No Mediation is passed here, so the event carries whatever label setCommonMediation
            // last stored.
            val data = getCommonBIData()
            data["adtype"] = adType
            data["placementid"] = adUnitId
            data["extinfo"] = ""//扩展字段
            data["preloadingstatus"] = if (isPreloadingOpen) 1 else 0//预加载开启状态(0:关闭 1:开启）
            return data
        }

        /**
         * This when is an expression with no else, so Kotlin requires it to cover every
         * AdLoadReasonType. Adding a new enum constant stops compilation until a string is mapped
         * here.
         */
        private fun getAdRequestReason(adLoadReasonType: AdLoadReasonType): String {
            return when (adLoadReasonType) {
                AdLoadReasonType.LOAD_WITH_GAME_CALL -> "externalcall"
                AdLoadReasonType.AUTO_LOAD_WITH_CLOSE -> "autoload"
                AdLoadReasonType.AUTO_LOAD_WITH_AD_EXPIRED -> "adexpired"
                AdLoadReasonType.AUTO_LOAD_WITH_MULTI_AD -> "multiplead"
                AdLoadReasonType.RETRY_WITH_LOAD_FAILED -> "loadfailed"
                AdLoadReasonType.RETRY_WITH_SHOW_FAILED -> "showfailed"
                AdLoadReasonType.AD_PRELOADING -> "preloading"
            }
        }

        /**
         * Full form of the internal request event. A null sessionId is reported as "" and does not
         * touch any session clock, because request events only tag the session.
         */
        @JvmStatic
        fun getAdRequestInnerData(
            adType: String,
            adUnitId: String,
            realPlacementId: String,
            sessionId: AdSessionID?,
            adLoadReasonType: AdLoadReasonType,
            isPreloadingOpen: Boolean = false
        ): Map<String, Any?> {
            val data = getCommonBIData()
            data["adtype"] = adType
            data["placementid"] = adUnitId
            data["realplacementid"] = realPlacementId//真实广告代码位
            data["adsessionid"] = sessionId?.sessionID ?: ""
            data["extinfo"] = ""//扩展字段
            data["adrequestreason"] = getAdRequestReason(adLoadReasonType)
            data["preloadingstatus"] = if (isPreloadingOpen) 1 else 0
            return data
        }

        /**
         * Reports the game-facing adUnitId as realplacementid as well, for callers that have no
         * separate real placement.
         */
        @JvmStatic
        fun getAdRequestInnerData(
            adType: String,
            adUnitId: String,
            sessionId: AdSessionID?,
            adLoadReasonType: AdLoadReasonType,
            isPreloadingOpen: Boolean = false
        ): Map<String, Any?> {
            return getAdRequestInnerData(
                adType, adUnitId, adUnitId, sessionId, adLoadReasonType, isPreloadingOpen
            )
        }

        /**
         * For a Kotlin call with four arguments, this overload is chosen over the one with a
         * default parameter, because it needs no default. The result is the same as passing false.
         */
        @JvmStatic
        fun getAdRequestInnerData(
            adType: String,
            adUnitId: String,
            sessionId: AdSessionID?,
            adLoadReasonType: AdLoadReasonType
        ): Map<String, Any?> {
            return getAdRequestInnerData(adType, adUnitId, sessionId, adLoadReasonType, false)
        }

        /**
         * A load success always reports status 1 and errorcode 0. A null adData still yields a
         * full event, with "" ids and -1 revenue.
         */
        @JvmStatic
        fun getAdLoadSuccessData(adType: String, adData: AdData?): Map<String, Any?> {
            val data = getCommonBIData()
            data["status"] = 1//请求结果状态 (0:失败 1:成功)
            data["placementid"] = adData?.adUnitId ?: ""//广告代码位ID
            data["realplacementid"] =
                adData?.realPlacementId ?: ""//真实广告代码位
            data["adchannel"] = adData?.mediationAdapterClassName ?: ""//广告渠道ID
            data["adtype"] = adType//广告类型
            data["errorcode"] = 0//错误码
            data["responseInfo"] = adData?.currentAdapterResponseInfo ?: ""//广告响应详情
            // The -1L micros sentinel and a null adData both report the Int -1. Any other value
            // becomes dollars-style units as a Float, for example 2500000 micros gives 2.5. As a
            // result, the type of "value" differs between the two cases.
            data["value"] = if (adData == null || adData.valueMicros == -1L) {
                -1
            } else {
                adData.valueMicros / 1000000f
            }//广告收益
            data["material"] = adData?.responseId ?: ""//广告物料
            data["extinfo"] = ""//扩展字段
            data["preloadingstatus"] = if (adData?.isPreloading == true) 1 else 0//预加载开启状态(0:关闭 1:开启）
            data["dspinfo"] = adData?.dspInfo ?: ""//加载时的dsp信息
            data["creativeId"] = adData?.creativeId ?: "" //物料的唯一id
            return data
        }

        /**
         * Mirrors the success event, with status 0 and value fixed at -1. A null adError reports
         * errorcode 0, the same code as a success.
         */
        @JvmStatic
        fun getAdLoadFailedData(
            adType: String,
            adData: AdData?,
            adError: WellevexAdError?
        ): Map<String, Any?> {
            val data = getCommonBIData()
            data["status"] = 0//请求结果状态 (0:失败 1:成功)
            data["placementid"] = adData?.adUnitId ?: ""//广告代码位ID
            data["realplacementid"] =
                adData?.realPlacementId ?: ""//真实广告代码位
            data["adchannel"] = adData?.mediationAdapterClassName ?: ""//广告渠道ID
            data["adtype"] = adType//广告类型
            data["errorcode"] = adError?.code ?: 0//错误码
            // Compares the stored companion label, not the ad's own mediation. With LEVEL_PLAY,
            // the error message is reported; otherwise currentResponseInfo is. Before
            // setCommonMediation runs, the label is "", so the else branch applies.
            data["responseInfo"] = if (mediation == Mediation.LEVEL_PLAY.label) {
                adError?.message ?: ""
            } else {
                adError?.currentResponseInfo ?: ""
            }
            data["value"] = -1//广告收益
            data["material"] = adData?.responseId ?: ""//广告物料
            data["extinfo"] = ""//扩展字段
            data["preloadingstatus"] = if (adData?.isPreloading == true) 1 else 0//预加载开启状态(0:关闭 1:开启）
            data["dspinfo"] = adData?.dspInfo ?: ""//加载时的dsp信息
            data["creativeId"] = adData?.creativeId ?: "" //物料的唯一id
            return data
        }

        /**
         * Internal load success. Unlike getAdLoadSuccessData, it also measures and restarts the
         * session clock, so a later show or close event measures from this load.
         */
        @JvmStatic
        fun getAdLoadInnerSuccessData(
            adType: String,
            adData: AdData?,
            adSessionID: AdSessionID?
        ): Map<String, Any?> {
            val data = getCommonBIData()
            data["status"] = 1//请求结果状态 (0:失败 1:成功)
            data["placementid"] = adData?.adUnitId ?: ""//广告代码位ID
            data["realplacementid"] =
                adData?.realPlacementId ?: ""//真实广告代码位
            data["adchannel"] = adData?.mediationAdapterClassName ?: ""//广告渠道ID
            data["adtype"] = adType//广告类型
            data["errorcode"] = 0//错误码
            data["responseInfo"] = adData?.currentAdapterResponseInfo ?: ""//广告响应详情
            data["value"] = if (adData == null || adData.valueMicros == -1L) {
                -1
            } else {
                adData.valueMicros / 1000000f
            }//广告收益
            data["material"] = adData?.responseId ?: ""//广告物料

            // Duration is the time elapsed since adSessionID.time, and the clock is then reset to
            // now. For example, time 1000 and now 1800 report 800 and set time to about 1800. A
            // null session reports "" and 0, where the show builders use -1.
            if (adSessionID != null) {
                data["adsessionid"] = adSessionID.sessionID
                data["duration"] = System.currentTimeMillis() - adSessionID.time
                // currentTimeMillis is read a second time here, so the new start time can be a
                // millisecond or so later than the instant used for the duration.
                adSessionID.time = System.currentTimeMillis()
            } else {
                data["adsessionid"] = ""//会话ID
                data["duration"] = 0//时间间隔
            }
            data["extinfo"] = ""//扩展字段
            data["preloadingstatus"] = if (adData?.isPreloading == true) 1 else 0//预加载开启状态(0:关闭 1:开启）
            data["dspinfo"] = adData?.dspInfo ?: ""//加载时的dsp信息
            data["creativeId"] = adData?.creativeId ?: "" //物料的唯一id
            return data
        }

        /**
         * Internal load failure. It combines the error fields of getAdLoadFailedData with the
         * session-clock measurement and reset of getAdLoadInnerSuccessData.
         */
        @JvmStatic
        fun getAdLoadInnerFailedData(
            adType: String,
            adData: AdData?,
            adError: WellevexAdError?,
            adSessionID: AdSessionID?
        ): Map<String, Any?> {
            val data = getCommonBIData()
            data["status"] = 0//请求结果状态 (0:失败 1:成功)
            data["placementid"] = adData?.adUnitId ?: ""//广告代码位ID
            data["realplacementid"] =
                adData?.realPlacementId ?: ""//真实广告代码位
            data["adchannel"] = adData?.mediationAdapterClassName ?: ""//广告渠道ID
            data["adtype"] = adType//广告类型
            data["errorcode"] = adError?.code ?: 0//错误码
            // Same LEVEL_PLAY rule as in getAdLoadFailedData: the stored label decides between the
            // error message and currentResponseInfo.
            data["responseInfo"] = if (mediation == Mediation.LEVEL_PLAY.label) {
                adError?.message ?: ""
            } else {
                adError?.currentResponseInfo ?: ""
            }
            data["value"] = -1//广告收益
            data["material"] = adData?.responseId ?: ""//广告物料

            // Measures the time since the last clock reset and restarts the clock, so a retry load
            // that follows measures from this failure.
            if (adSessionID != null) {
                data["adsessionid"] = adSessionID.sessionID
                data["duration"] = System.currentTimeMillis() - adSessionID.time
                adSessionID.time = System.currentTimeMillis()
            } else {
                data["adsessionid"] = ""//会话ID
                data["duration"] = 0//时间间隔
            }
            data["extinfo"] = ""//扩展字段
            data["preloadingstatus"] = if (adData?.isPreloading == true) 1 else 0//预加载开启状态(0:关闭 1:开启）
            data["dspinfo"] = adData?.dspInfo ?: ""//加载时的dsp信息
            data["creativeId"] = adData?.creativeId ?: "" //物料的唯一id
            return data
        }

        /**
         * Returns a MutableMap, so callers can append fields after this builder before the event
         * is sent.
         */
        @JvmStatic
        fun getAdShowSuccessData(
            adType: String,
            adData: AdData?,
            adSessionID: AdSessionID?
        ): MutableMap<String, Any?> {
            val data = getCommonBIData()
            data["placementid"] = adData?.adUnitId ?: ""//广告代码位ID
            data["realplacementid"] =
                adData?.realPlacementId ?: ""//真实广告代码位
            data["adchannel"] = adData?.mediationAdapterClassName ?: ""//广告渠道ID
            data["adtype"] = adType//广告类型
            data["status"] = 1//状态 (0:失败 1:成功)
            data["errorcode"] = 0//错误码
            data["responseInfo"] = adData?.currentAdapterResponseInfo ?: ""//广告响应详情
            data["adsessionid"] = adSessionID?.sessionID ?: ""//会话ID
            data["value"] = if (adData == null || adData.valueMicros == -1L) {
                -1
            } else {
                adData.valueMicros / 1000000f
            }//广告收益
            data["material"] = adData?.responseId ?: ""//广告物料
            data["extinfo"] = ""//扩展字段
            data["preloadingstatus"] = if (adData?.isPreloading == true) 1 else 0//预加载开启状态(0:关闭 1:开启）
            data["dspinfo"] = adData?.dspInfo ?: ""//加载时的dsp信息
            // With a session, a preloaded ad reports -1 instead of the elapsed time, but the clock
            // is still reset to now in both branches. Without a session, the duration is -1.
            // Closes and rewards that follow measure from this show.
            if (adSessionID != null) {
                if (adData?.isPreloading == true) {
                    data["duration"] = -1//时间间隔
                } else {
                    data["duration"] = System.currentTimeMillis() - adSessionID.time
                }
                adSessionID.time = System.currentTimeMillis()
            } else {
                data["duration"] = -1//时间间隔
            }
            data["creativeId"] = adData?.creativeId ?: "" //物料的唯一id
            return data
        }

        /**
         * Show failure with the same LEVEL_PLAY rule for responseInfo and a fixed value of -1.
         */
        @JvmStatic
        fun getAdShowFailedData(
            adType: String,
            adData: AdData?,
            adError: WellevexAdError?,
            adSessionID: AdSessionID?
        ): Map<String, Any?> {
            val data = getCommonBIData()
            data["placementid"] = adData?.adUnitId ?: ""//广告代码位ID
            data["realplacementid"] =
                adData?.realPlacementId ?: ""//真实广告代码位
            data["adchannel"] = adData?.mediationAdapterClassName ?: ""//广告渠道ID
            data["adtype"] = adType//广告类型
            data["status"] = 0//状态 (0:失败 1:成功)
            data["errorcode"] = adError?.code ?: 0//错误码
            data["responseInfo"] = if (mediation == Mediation.LEVEL_PLAY.label) {
                adError?.message ?: ""
            } else {
                adError?.currentResponseInfo ?: ""
            }//广告响应详情
            data["adsessionid"] = adSessionID?.sessionID ?: ""//会话ID
            data["value"] = -1//广告收益
            data["material"] = adData?.responseId ?: ""//广告物料
            data["extinfo"] = ""//扩展字段
            data["preloadingstatus"] = if (adData?.isPreloading == true) 1 else 0//预加载开启状态(0:关闭 1:开启）
            data["dspinfo"] = adData?.dspInfo ?: ""//加载时的dsp信息
            // Same rule as in the show success: a preloaded ad or a missing session gives -1, and
            // any present session clock is restarted.
            if (adSessionID != null) {
                if (adData?.isPreloading == true) {
                    data["duration"] = -1//时间间隔
                } else {
                    data["duration"] = System.currentTimeMillis() - adSessionID.time
                }
                adSessionID.time = System.currentTimeMillis()
            } else {
                data["duration"] = -1//时间间隔
            }
            data["creativeId"] = adData?.creativeId ?: "" //物料的唯一id
            return data
        }

        /**
         * Revenue event. It takes the integer ad type and converts it through getAdType, while the
         * other builders receive the string. It neither reads nor resets the session clock.
         */
        @JvmStatic
        fun getSdkAdValueData(
            adType: Int,
            adData: AdData?,
            adValueData: AdValueData,
            adSessionID: AdSessionID?
        ): MutableMap<String, Any?> {
            val data = getCommonBIData()
            data["placementid"] = adData?.adUnitId ?: ""//广告代码位ID
            data["realplacementid"] =
                adData?.realPlacementId ?: ""//真实广告代码位
            data["adchannel"] = adData?.mediationAdapterClassName ?: ""//广告渠道ID
            data["adtype"] = getAdType(adType)//广告类型
            data["currencyCode"] = adValueData.currencyCode
            data["precision"] = adValueData.precisionType
            // Always divides the micros from adValueData by one million, with no -1 sentinel
            // check, for example 150000 gives 0.15.
            data["value"] = adValueData.valueMicros / 1000000f//广告收益
            data["adsessionid"] = adSessionID?.sessionID ?: ""//会话ID
            data["extinfo"] = ""//扩展字段
            data["preloadingstatus"] = if (adData?.isPreloading == true) 1 else 0//预加载开启状态(0:关闭 1:开启）
            data["dspinfo"] = adData?.dspInfo ?: ""//加载时的dsp信息
            data["creativeId"] = adData?.creativeId ?: "" //物料的唯一id
            return data
        }

        /**
         * Click event with no status, value, responseInfo or duration. The session is only tagged,
         * and its clock is left unchanged.
         */
        @JvmStatic
        fun getAdClickData(
            adType: String,
            adData: AdData?,
            adSessionID: AdSessionID?
        ): MutableMap<String, Any?> {
            val data = getCommonBIData()
            data["placementid"] = adData?.adUnitId ?: ""//广告代码位ID
            data["realplacementid"] =
                adData?.realPlacementId ?: ""//真实广告代码位
            data["adchannel"] = adData?.mediationAdapterClassName ?: ""//广告渠道ID
            data["adtype"] = adType//广告类型
            data["adsessionid"] = adSessionID?.sessionID ?: ""//会话ID
            data["material"] = adData?.responseId ?: ""//广告物料
            data["extinfo"] = ""//扩展字段
            data["preloadingstatus"] = if (adData?.isPreloading == true) 1 else 0//预加载开启状态(0:关闭 1:开启）
            data["dspinfo"] = adData?.dspInfo ?: ""//加载时的dsp信息
            data["creativeId"] = adData?.creativeId ?: "" //物料的唯一id
            return data
        }

        /**
         * The "sdkEvent" flag falls back to false when adData is null.
         */
        @JvmStatic
        fun getAdClosedData(
            adType: String,
            adData: AdData?,
            adSessionID: AdSessionID?
        ): MutableMap<String, Any?> {
            val data = getCommonBIData()
            data["placementid"] = adData?.adUnitId ?: ""//广告代码位ID
            data["realplacementid"] =
                adData?.realPlacementId ?: ""//真实广告代码位
            data["adchannel"] = adData?.mediationAdapterClassName ?: ""//广告渠道ID
            data["adtype"] = adType//广告类型
            data["sdkEvent"] = adData?.isSdkReissueEvent ?: false
            data["adsessionid"] = adSessionID?.sessionID ?: ""//会话ID
            data["material"] = adData?.responseId ?: ""//广告物料
            data["extinfo"] = ""//扩展字段
            data["preloadingstatus"] = if (adData?.isPreloading == true) 1 else 0//预加载开启状态(0:关闭 1:开启）
            data["dspinfo"] = adData?.dspInfo ?: ""//加载时的dsp信息
            // Reads the elapsed time since the last reset, typically set by the show event, but
            // does not reset it. A missing session gives -1.
            if (adSessionID != null) {
                data["duration"] = System.currentTimeMillis() - adSessionID.time
            } else {
                data["duration"] = -1//时间间隔
            }
            data["creativeId"] = adData?.creativeId ?: "" //物料的唯一id
            return data
        }

        /**
         * Reward event. Its duration comes from the same unreset clock as getAdClosedData, so a
         * reward and a close after one show both measure from that show.
         */
        @JvmStatic
        fun getAdWillReward(
            adType: String,
            adData: AdData?,
            adSessionID: AdSessionID?,
        ): MutableMap<String, Any?> {
            val data = getCommonBIData()
            data["placementid"] = adData?.adUnitId ?: ""//广告代码位ID
            data["realplacementid"] =
                adData?.realPlacementId ?: ""//真实广告代码位
            data["adchannel"] = adData?.mediationAdapterClassName ?: ""//广告渠道ID
            data["adtype"] = adType//广告类型
            data["adsessionid"] = adSessionID?.sessionID ?: ""//会话ID
            data["extinfo"] = ""//扩展字段
            data["preloadingstatus"] = if (adData?.isPreloading == true) 1 else 0//预加载开启状态(0:关闭 1:开启）
            data["dspinfo"] = adData?.dspInfo ?: ""//加载时的dsp信息
            if (adSessionID != null) {
                data["duration"] = System.currentTimeMillis() - adSessionID.time
            } else {
                data["duration"] = -1//时间间隔
            }
            data["creativeId"] = adData?.creativeId ?: "" //物料的唯一id
            return data
        }


        /**
         * Built before playback. It carries responseInfo but no dspinfo or duration, and it leaves
         * the session clock alone.
         */
        @JvmStatic
        fun getAdPlayRequest(
            adType: String,
            adData: AdData?,
            adSessionID: AdSessionID?
        ): Map<String, Any?> {
            val data = getCommonBIData()
            data["adtype"] = adType//广告类型
            data["adsessionid"] = adSessionID?.sessionID ?: ""//会话ID
            data["placementid"] = adData?.adUnitId ?: ""//广告代码位ID
            data["realplacementid"] =
                adData?.realPlacementId ?: ""//真实广告代码位
            data["adchannel"] = adData?.mediationAdapterClassName ?: ""//广告渠道ID
            data["responseInfo"] = adData?.currentAdapterResponseInfo ?: ""//广告响应详情
            data["material"] = adData?.responseId ?: ""//广告物料
            data["extinfo"] = ""//扩展字段
            data["preloadingstatus"] = if (adData?.isPreloading == true) 1 else 0//预加载开启状态(0:关闭 1:开启）
            data["creativeId"] = adData?.creativeId ?: "" //物料的唯一id
            return data
        }

        /**
         * A null config reports cacheconfig -1. A null config or a missing serverPreloadingConfig
         * reports the switch and both buffer sizes as 0, so "off" and "not loaded" look the same
         * in the event.
         */
        @JvmStatic
        fun getAdPreloadingData(adPreloadingConfig: AdPreloadingConfig?): Map<String, Any?> {
            val data = getCommonBIData()
            data["cacheconfig"] = adPreloadingConfig?.configType ?: -1//缓存策略命中配置id
            data["preloadingresult"] =
                adPreloadingConfig?.serverPreloadingConfig?.preloadingSwitch ?: 0//缓存广告开启状态
            data["preloading_int_num"] =
                adPreloadingConfig?.serverPreloadingConfig?.interstitialAdBufferSize
                    ?: 0//插屏缓存数量
            data["preloading_rv_num"] =
                adPreloadingConfig?.serverPreloadingConfig?.rewardedAdBufferSize ?: 0//激励视频缓存数量
            return data
        }
    }
}
