/*
 * Decides whether a web payment page may take the place of Google Billing, and then runs that web
 * payment and reports how it ended. checkWebPay asks the server once and keeps the answer in
 * canWebPay and hasCheckedWebPay, together with the currency it was given. againCheckWebPay asks
 * the server again only when that stored answer is true, and it reuses the stored currency.
 * payByWeb builds a signed query string and opens OmniWebActivity. JS bridge messages from the
 * page fill a shared WebPayResult, and the page's single callback reads that result once to call
 * the payment callback.
 */
package com.wellevex.nosdk.manager

import android.app.Activity
import android.os.Bundle
import com.wellevex.common.teatool.ObfucateStringUtil
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.SecurityUtils
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.EventParams
import com.wellevex.nosdk.analytics.PayReportBuilder
import com.wellevex.nosdk.bean.GameLanguage
import com.wellevex.nosdk.bean.PaymentParams
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.callback.OnOmniWebJsBridgeCallListener
import com.wellevex.nosdk.callback.OnSdkSingleCallback
import com.wellevex.nosdk.callback.SdkPaymentCallback
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.config.SdkConfigHolder
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.net.SdkApi
import com.wellevex.nosdk.net.SuspendNetApi
import com.wellevex.nosdk.web.OmniUrl
import com.wellevex.nosdk.web.OmniWebOptions
import com.wellevex.nosdk.web.OmniWebOrientation
import com.wellevex.nosdk.web.OmniWebType
import com.wellevex.nosdk.web.activity.OmniWebActivity
import org.json.JSONObject
import java.net.URLEncoder
import java.util.Locale

/**
 * Omni Web 付款管理器
 */
object WebPayManager {

    /** 是否本周期内检测过是否可开启web支付 */
    var hasCheckedWebPay = false

    /** 本周期内是否可开启web支付 */
    var canWebPay = false

    // 首次检测web支付时使用的币种，再次检测时沿用
    private var currency = ""

    /**
     * Only the Google Billing channel goes on. The currency is stored before the config checks, so
     * a later againCheckWebPay uses the latest currency even when web pay is turned off here. Once
     * hasCheckedWebPay is true, no further request is sent.
     */
    fun checkWebPay(payChannel: ChannelType, user: User, currency: String) {
        if (payChannel != ChannelType.PAY_GOOGLE_BILLING) return
        this.currency = currency
        val sdkConfig = SdkConfigHolder
        val gameEnableWebPay = GameConfig.enableWebPay
        LogUtils.d("CurrencyCode = $currency, GameEnableWebPay=$gameEnableWebPay, sdkWebPayIsOpen=${sdkConfig.payConfig.isOpen}, hadCheck=$hasCheckedWebPay")
        if (!gameEnableWebPay || !sdkConfig.payConfig.isOpen || hasCheckedWebPay) return
        BiReporter.logSdkEventDefault("pay_track", EventParams.stepParams("check_webpay"))
        SdkApi.checkWebPay(user, currency, object : SdkApi.ApiCallback {
            override fun onSuccess2(data: JSONObject?) {
                // hasCheckedWebPay is set only on success. After a failure the next checkWebPay
                // call queries again, and canWebPay keeps its earlier value.
                hasCheckedWebPay = true
                // A null body or a missing isOpen key counts as closed.
                canWebPay = data?.optBoolean("isOpen", false) ?: false
                BiReporter.logSdkEventDefault("pay_track", PayReportBuilder.buildCodeStep("check_webpay_success", if (canWebPay) 1 else 0))
                LogUtils.d("Check web pay success, canWebPay = $canWebPay")
            }

            override fun onFailure(code: Int, msg: String?) {
                LogUtils.d("Check web pay failed. code = $code, msg = $msg")
                BiReporter.logSdkEventDefault("pay_track", EventParams.stepResultParams("check_webpay_fail", code, msg))
            }
        })
    }

    /**
     * 再次检测是否可开启web支付
     *  仅当本周期内已判定可开启时才再次向服务端确认，并以结果更新是否可开启
     */
    suspend fun againCheckWebPay(payChannel: ChannelType, user: User): Boolean {
        // The method returns false without any network call unless the channel is Google Billing,
        // the game allows web pay and canWebPay is already true. So this method can only keep web
        // pay open or close it, never open it.
        if (payChannel != ChannelType.PAY_GOOGLE_BILLING) return false
        if (!GameConfig.enableWebPay) {
            LogUtils.d("Game disable web pay.")
            return false
        }
        if (!canWebPay) {
            return false
        }
        BiReporter.logSdkEventDefault("pay_track", EventParams.stepParams("again_check_webpay"))
        val res = SuspendNetApi.queryBalance(user, currency)
        return if (res.isSuccess) {
            // A successful reply overwrites canWebPay, so a false answer also turns web pay off
            // for later calls. A failed request returns false but leaves canWebPay as it was.
            canWebPay = res.data?.optBoolean("isOpen", false) ?: false
            BiReporter.logSdkEventDefault("pay_track", EventParams.stepResultParams("again_check_webpay_success", if (canWebPay) 1 else 0, SdkConfigHolder.payConfig.payUrl))
            canWebPay
        } else {
            BiReporter.logSdkEventDefault("pay_track", EventParams.stepResultParams("again_check_webpay_fail", res.code, res.message))
            false
        }
    }

    /**
     * A blank pay URL fails at once with code 10010. Otherwise the parameters are joined with &
     * when the URL already has a query, for example one ending in ?a=1 gets &sign=... added, and
     * with ? when it has none.
     */
    fun payByWeb(activity: Activity, params: PaymentParams, callback: SdkPaymentCallback) {
        val sdkConfig = SdkConfigHolder
        var payUrl = sdkConfig.payConfig.payUrl
        if (payUrl.isBlank()) {
            val extras = Bundle()
            extras.putInt("pay_channel_id", 11)
            callback.onPaymentFailure(extras, 10010, "the pay url is blank.")
            return
        }
        payUrl = if (payUrl.contains("?")) payUrl + "&" + buildWebPayParams(params) else "$payUrl?${buildWebPayParams(params)}"
        LogUtils.d("use web to pay, pay web url = $payUrl")
        val omniUrl = OmniUrl(url = payUrl, enableWebInterceptorRequest = false, appendAndroidPlatformParam = true)
        val webOptions = OmniWebOptions()
        webOptions.type = OmniWebType.PAY
        webOptions.orientation = OmniWebOrientation.PORTRAIT
        webOptions.topBarColor = sdkConfig.payConfig.navBarColor
        webOptions.titleColor = sdkConfig.payConfig.titleColor

        // Both listeners capture payResult and callbackDone. The JS bridge writes payResult, and
        // onCallback reads it.
        val payResult = WebPayResult()
        var callbackDone = false
        OmniWebActivity.open(activity, omniUrl, webOptions, object : OnSdkSingleCallback<String> {
            override fun onCallback(data: String) {
                // This guard makes sure the payment callback fires at most once, even if
                // onCallback is called again.
                if (callbackDone) return
                callbackDone = true
                if (payResult.success) {
                    callback.onPaymentSuccess(payResult.extras)
                } else {
                    val extras = Bundle()
                    extras.putInt("pay_channel_id", 11)
                    // Code 10029 is set only by the go_xsolla message and is reported as an
                    // unknown result. Every other unsuccessful state reports 10009, including the
                    // case where no pay message ever arrived and the code is still -1.
                    if (payResult.code == 10029) {
                        callback.onPaymentFailure(extras, 10029, "web pay result is unknown")
                    } else {
                        val msg = "web pay fail, code=${payResult.code},msg=${payResult.message}"
                        callback.onPaymentFailure(extras, 10009, msg)
                    }
                }
            }

        }, object : OnOmniWebJsBridgeCallListener {
            override fun onJsCall(jsCall: String) {
                LogUtils.d("Pay web jsCall: $jsCall")
                try {
                    val json = JSONObject(jsCall)
                    val action = json.optString("action")
                    if (action == "pay") {
                        val data = json.optJSONObject("data")
                        // Each pay message overwrites the earlier values. Without a data object,
                        // success becomes false and the code stays as it was. With data present, a
                        // missing code becomes 0, as optInt returns.
                        payResult.success = data?.optBoolean("success") ?: false
                        payResult.code = data?.optInt("code") ?: payResult.code
                        payResult.message = data?.optString("msg") ?: ""
                        // Extras are built only on success. A later failed message leaves the old
                        // extras in place, but they go unused because success is false.
                        if (payResult.success) {
                            val extras = Bundle()
                            extras.putString("aid", data?.optString("aid") ?: "")
                            extras.putString("sdk_order_id", data?.optString("orderNum") ?: "")
                            extras.putString("channel_product_id", data?.optString("productID") ?: "")
                            extras.putLong("price", data?.optLong("price") ?: 0L)
                            extras.putString("price_currency_code", data?.optString("currency") ?: "")
                            extras.putString("game_ext_info", data?.optString("extInfo") ?: "")
                            extras.putInt("pay_channel_id", 11)
                            payResult.extras = extras
                        }
                        BiReporter.logSdkEventDefault("pay_track", EventParams.stepResultParams("get_webpay_result", payResult.code, payResult.message))
                    } else if (action == "go_xsolla") {
                        LogUtils.d("web go xsolla.")
                        // 跳转 xsolla 时支付结果未知
                        payResult.code = 10029
                    }
                } catch (e: Exception) {
                    // A malformed message is printed and ignored, and payResult stays unchanged.
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * The game language falls back to SYSTEM when none is set. The sign is an HMAC-SHA256 over
     * country, goodsId, goodsCount, serverId, extInfo and gameId joined with no separators. Its
     * key is whatever ObfucateStringUtil.decrypt returns for the fixed byte array.
     */
    private fun buildWebPayParams(params: PaymentParams): String {
        val language = GameConfig.gameLanguage ?: GameLanguage.SYSTEM
        val signParams = SecurityUtils.HMAC_SHA256(ObfucateStringUtil().decrypt(byteArrayOf(0, 19, 24,
            62, -125, -87, 44, 15, -64, 75, -36, 54, -108, 27, -112, -35, 3, 118, 7, 60, -3, 71, -28, 85, 70, 77, -48, -17, -46, -15, -12, -42)), AppDataStore.getInstance().country + params.goodsId + params.goodsCount +
                params.serverId + params.extInfo + GameConfig.gameId)
        // Only extInfo is URL-encoded in the query, while the sign is computed over the raw
        // extInfo. gameProductId, gameLang and sysLang are sent but are not part of the sign.
        return "sign=$signParams" +
                "&goodsId=${params.goodsId}&goodsCount=${params.goodsCount}" +
                "&serverId=${params.serverId}&gameProductId=${params.gameProductId}" +
                "&extInfo=${URLEncoder.encode(params.extInfo, "utf-8")}" +
                "&gameLang=${GameLanguage.getLocale(language).language}" +
                "&sysLang=${Locale.getDefault().language}" +
                "&country=${AppDataStore.getInstance().country}" +
                "&city=${AppDataStore.getInstance().city}" +
                "&state=${AppDataStore.getInstance().state}"
    }

    /**
     * The defaults, success false and code -1, stand for no result received from the page.
     */
    private class WebPayResult {
        var success = false
        var code = -1
        var message = ""
        var extras: Bundle? = null
    }
}
