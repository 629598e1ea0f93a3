/*
 * Runs a one-time ad value check, guarded by a boolean flag that SpUtils stores. fetchUserAdValue
 * asks the server for a list of ad unit and value pairs, making up to three attempts, and then
 * tries to load an ad from each unit in list order until one succeeds. The flag is saved once that
 * ad walk ends, whether it succeeds or fails, and also when the server answers 220000, so later
 * calls return early. Other server failures, and an empty list, leave the flag unset so a later
 * call can try again. Each outcome goes to onCallback, and the ad walk's result is also logged
 * through LogEventManger.logPreAdValue.
 */
package com.wellevex.ad.platform.protocol

import android.content.Context

import com.wellevex.ad.bean.RemoteAdValueConfig
import com.wellevex.ad.listener.OnCallback
import com.wellevex.ad.log.LogEventManger
import com.wellevex.ad.net.ApiRequestManager
import com.wellevex.ad.utils.LogUtils
import com.wellevex.common.utils.SpUtils

import org.json.JSONObject

class UserAdValueManager {

    companion object {
        private const val USER_AD_VALUE_FLAG = "omni_ads_user_advalue_flag"

        @JvmStatic
        fun fetchUserAdValue(
            context: Context,
            adsManagerProtocol: AdsManagerProtocol,
            mediation: String,
            onCallback: OnCallback<Any>?
        ) {
            // When the flag is already set, the method returns without calling onCallback at all.
            val flag = SpUtils.getBoolean(context, USER_AD_VALUE_FLAG)
            if (flag) {
                LogUtils.d("The user had fetch adValue.")
                return
            }
            fetchServerAdConfig(context, mediation, object : OnCallback<List<RemoteAdValueConfig>?> {
                override fun onSuccess(data: List<RemoteAdValueConfig>?) {
                    if (data.isNullOrEmpty()) {
                        onCallback?.onFailed(-1, "fetchServerAdConfig success but data is null.")
                    } else {
                        fetchAd(context, adsManagerProtocol, mediation, data, 0, object : OnCallback<Int> {
                            override fun onSuccess(index: Int?) {
                                // 获取Ads成功，保存标记
                                SpUtils.putBoolean(context, USER_AD_VALUE_FLAG, true)
                                // The logged position is 1-based. For example, if the second
                                // config loads, index is 1 and position 2 is logged. The !! relies
                                // on fetchAd always passing its non-null index.
                                LogEventManger.logPreAdValue(data[index!!], index + 1, mediation)
                                onCallback?.onSuccess(null)
                            }

                            override fun onFailed(code: Int, msg: String) {
                                SpUtils.putBoolean(context, USER_AD_VALUE_FLAG, true)
                                // A failed walk logs position 0 with no config, and it still saves
                                // the flag, so the user is not retried.
                                LogEventManger.logPreAdValue(null, 0, mediation)
                                onCallback?.onFailed(code, msg)
                            }
                        })
                    }
                }

                override fun onFailed(code: Int, msg: String) {
                    // 220000: the server has no record for this user
                    if (code == 220000) {
                        LogUtils.d("fetchServerAdConfig success, but record not exist. msg = ${msg}, save tag [$USER_AD_VALUE_FLAG] = true")
                        SpUtils.putBoolean(context, USER_AD_VALUE_FLAG, true)
                    } else {
                        LogUtils.e("fetchServerAdConfig failed, code = ${code}, msg = ${msg}")
                    }
                    onCallback?.onFailed(code, msg)
                }
            })
        }

        /**
         * time is the number of attempts already made. External calls start at 0, and retries pass
         * the updated count.
         */
        private fun fetchServerAdConfig(
            context: Context,
            mediation: String,
            onCallback: OnCallback<List<RemoteAdValueConfig>?>,
            time: Int = 0
        ) {
            // With a first call at time 0, nowTimes is 1. Failures recurse with 1 and then 2, and
            // the attempt where nowTimes is 3 forwards its error, so at most three requests are
            // made.
            val nowTimes = time + 1
            LogUtils.d("fetchServerAdConfig, time = ${nowTimes}")
            ApiRequestManager.initRequest(context, mediation, object : OnCallback<JSONObject?> {
                override fun onSuccess(data: JSONObject?) {
                    if (data == null) {
                        onCallback.onFailed(-1, "response data is null")
                        return
                    }
                    val adValueArray = data.optJSONArray("adValue")
                    if (adValueArray == null || adValueArray.length() == 0) {
                        onCallback.onFailed(-1, "response data adValue is null")
                        return
                    }
                    // Entries that throw are skipped, so the result can be shorter than the array,
                    // or even empty.
                    val result: MutableList<RemoteAdValueConfig> = ArrayList(adValueArray.length())
                    for (i in 0 until adValueArray.length()) {
                        try {
                            val config = RemoteAdValueConfig()
                            // optJSONObject returns null for an element that is not an object, so
                            // the next line throws and the catch drops that entry. Missing "k" or
                            // "v" keys yield "" and 0 instead.
                            val jo = adValueArray.optJSONObject(i)
                            config.adUnitId = jo.optString("k")
                            config.adValue = jo.optInt("v")
                            result.add(config)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // An empty result still arrives here as a success. The caller's isNullOrEmpty
                    // check then turns it into a failure.
                    onCallback.onSuccess(result)
                }

                override fun onFailed(code: Int, msg: String) {
                    // On the third attempt, 220000 is forwarded like any other code, because the
                    // early check below is skipped.
                    if (nowTimes == 3) {
                        onCallback.onFailed(code, msg)
                    } else {
                        // 220000: the server has no record, retrying won't help
                        if (code == 220000) {
                            LogUtils.d("fetchServerAdConfig success, but record not exist, don't try.")
                            onCallback.onFailed(code, msg)
                            return
                        }
                        // Retries start at once, with no delay between attempts.
                        fetchServerAdConfig(context, mediation, onCallback, nowTimes)
                    }
                }
            })
        }

        /**
         * Walks the list one entry at a time through recursion in the failure callback, so loads
         * never overlap.
         */
        private fun fetchAd(
            context: Context,
            adsManagerProtocol: AdsManagerProtocol,
            mediation: String,
            list: List<RemoteAdValueConfig>,
            index: Int,
            onCallback: OnCallback<Int>
        ) {
            // If the index is past the end, the method returns with no callback. fetchUserAdValue
            // starts at 0 on a non-empty list, so its calls never hit this.
            if (index >= list.size) {
                LogUtils.d("index = $index >= list.size[${list.size}]")
                return
            }
            val config = list[index]
            LogUtils.d("$mediation, fetchAd $config")
            adsManagerProtocol.fetchAd(context, config.adUnitId, object : OnCallback<Any> {
                override fun onSuccess(data: Any?) {
                    LogUtils.d("$mediation, fetchAd $config success")
                    onCallback.onSuccess(index)
                }

                override fun onFailed(code: Int, msg: String) {
                    LogUtils.d("$mediation, fetchAd $config failed, code = $code, msg = $msg")
                    // Only the last unit's code and msg reach onCallback, and earlier failures are
                    // only logged. For example, with three units that all fail, indexes 0, 1 and 2
                    // are tried, and the error from index 2 is reported.
                    if (index + 1 < list.size) {
                        fetchAd(context, adsManagerProtocol, mediation, list, index + 1, onCallback)
                    } else {
                        onCallback.onFailed(code, msg)
                    }
                }
            })
        }
    }
}
