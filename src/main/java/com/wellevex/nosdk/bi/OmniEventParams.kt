/*
 * Builds the key-value maps attached to analytics events, one companion function per event shape,
 * each returning a new mutable hash map filled from its arguments. Many builders start from a
 * simpler one and add keys to the map it returns. For example, codeMessageParams supplies code and
 * msg, and the step, action, channel and token variants add their own fields. Extra details go in
 * an inner map under "add_omni_sdk_info". Nullable strings usually become "", and booleans become
 * 0/1 or fixed words, so the key is still present with a value.
 */
package com.wellevex.nosdk.bi

import android.content.Context
import com.alibaba.fastjson.JSON
import com.wellevex.common.utils.AppUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.agesignal.AgeSignalManager
import com.wellevex.nosdk.bean.AgeGateItem
import com.wellevex.nosdk.bean.AppOnlineTime
import com.wellevex.nosdk.bean.PopBoxBean
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.web.OmniWebOptions
import org.json.JSONArray

class OmniEventParams {

    companion object {

        /**
         * Starts from onlineTimeParams and then, when a user is given, overwrites sdk_account_id
         * and channel with the user's values. The user's account and login channel therefore win
         * over the AppOnlineTime's own, even where those were set. The from value always goes in
         * the inner map.
         */
        fun onlineUserParams(onlineTime: AppOnlineTime, user: User?,from:String): MutableMap<String, Any?> {
            val params = onlineTimeParams(onlineTime)
            if(user != null){
                params["sdk_account_id"] = user.accountId
                params["channel"] = user.loginChannel
            }
            val baseInfo: MutableMap<String, String> = hashMapOf()
            baseInfo["from"] = from
            params["add_omni_sdk_info"] = baseInfo
            return params
        }

        /**
         * All six strings go into the inner map unchanged. linkOpenType and linkType default to
         * "", so those keys are present even when the caller omits them.
         */
        fun matchParams(matchType: String, linkID : String ,activeID: String, shareImage: String,
                        linkOpenType: String = "",
                        linkType:String= ""): MutableMap<String, Any?> {
            val baseInfo: MutableMap<String, String> = hashMapOf()

            baseInfo["match_type"] = matchType
            baseInfo["deeplink_id"] = linkID
            baseInfo["active_id"] = activeID
            baseInfo["link_open_type"] = linkOpenType
            baseInfo["link_type"] = linkType
            baseInfo["share_image"] = shareImage

            val params: MutableMap<String, Any?> = hashMapOf()
            params["add_omni_sdk_info"] = baseInfo
            return params
        }

        /**
         * onlinetime is always set. sdk_account_id is added only when accountId has a
         * non-whitespace character, and channel is skipped when it equals -1. For example,
         * accountId "  " with channel -1 yields a map holding only onlinetime.
         */
        fun onlineTimeParams(appOnlineTime: AppOnlineTime): MutableMap<String, Any?> {
            val params: MutableMap<String, Any?> = hashMapOf()
            params["onlinetime"] = appOnlineTime.onlineTime
            if (appOnlineTime.accountId.isNotBlank()) {
                params["sdk_account_id"] = appOnlineTime.accountId
            }
            if (appOnlineTime.channel != -1) {
                params["channel"] = appOnlineTime.channel
            }
            return params
        }

        fun activeTimeParams(activeTime: Int): MutableMap<String, Any?> {
            val params: MutableMap<String, Any?> = hashMapOf()
            params["activetime"] = activeTime
            return params
        }

        /**
         * The deep link id is placed in the inner map, not at the top level.
         */
        fun deepLinkParams(linkID : String): MutableMap<String, Any?> {
            val baseInfo: MutableMap<String, Any?> = hashMapOf()
            baseInfo["deeplink_id"] = linkID

            val params: MutableMap<String, Any?> = hashMapOf()
            params["add_omni_sdk_info"] = baseInfo
            return params
        }


        /**
         * Base for many builders below. A null msg is stored as "", so the msg key always holds a
         * string.
         */
        fun codeMessageParams(code: Int, msg: String?): MutableMap<String, Any?> {
            val params: MutableMap<String, Any?> = hashMapOf()
            params["code"] = code
            params["msg"] = msg ?: ""
            return params
        }


        /**
         * The code/msg map from codeMessageParams, with channel_id added.
         */
        fun channelCodeMessageParams(channelId: Int, code: Int, msg: String?): MutableMap<String, Any?> {
            val params: MutableMap<String, Any?> = codeMessageParams(code, msg)
            params["channel_id"] = channelId
            return params
        }


        /**
         * Unlike the other builders, returns null rather than a map when age is null, so callers
         * must handle a nullable result. The item's type is reported under adult_status.
         */
        fun ageStatusParams(age: AgeGateItem?): MutableMap<String, Any?>? {
            if (age == null) {
                return null
            }
            val params: MutableMap<String, Any?> = hashMapOf()
            params["age"] = age.age
            params["adult_status"] = age.type
            return params
        }

        /**
         * Never returns null. With a null age, both inner fields are "". Otherwise type is "store"
         * when isStoreAgeSignal is true, else "popup".
         */
        fun ageGateParams(age: AgeGateItem?): MutableMap<String, Any?> {
            val baseInfo: MutableMap<String, Any> = hashMapOf()
            baseInfo["age"] = age?.age ?: ""
          baseInfo["type"] =  if (age != null) if (age.isStoreAgeSignal) "store" else "popup" else ""

            val params: MutableMap<String, Any?> = hashMapOf()
            params["add_omni_sdk_info"] = baseInfo
            return params
        }

        fun localAgeFlagParams(hasLocalAgeFlag: Boolean): MutableMap<String?, Any?> {
            val params: MutableMap<String?, Any?> = hashMapOf()
            // The flag is sent as 1 or 0, not as a boolean.
            params["type"] = if (hasLocalAgeFlag) 1 else 0
            return params
        }

        fun messageParams(msg: String): MutableMap<String, Any?> {
            val params: MutableMap<String, Any?> = hashMapOf()
            params["msg"] = msg
            return params
        }

        fun channelCodeParams(channelId: Int, code: Int): MutableMap<String, Any?> {
            val params: MutableMap<String, Any?> = hashMapOf()
            params["channel_id"] = channelId
            params["code"] = code
            return params
        }

        fun channelCodeTimeParams(channelId: Int, useTime: Long, code: Int): MutableMap<String, Any?> {
            val params = channelCodeParams(channelId, code)
            params["login_consume_time"] = useTime
            return params
        }

        fun channelCodeTimeMsgParams(channelId: Int, useTime: Long, code: Int, msg: String?): MutableMap<String, Any?> {
            val params = channelCodeParams(channelId, code)
            params["login_consume_time"] = useTime
            params["msg"] = msg ?: ""
            return params
        }


        /**
         * channel_id is added only when channelId is non-null. The inner map is always added,
         * holding type "token_login" for token logins and "" otherwise.
         */
        fun tokenChannelParams(channelId: Int?,isTokenLogin: Boolean = false): MutableMap<String, Any?> {
            val params: MutableMap<String, Any?> = hashMapOf()
            val channelObj: Any? = channelId
            if (channelObj != null) {
                params["channel_id"] = channelId
            }

            val baseInfo: MutableMap<String, String> = hashMapOf()

            baseInfo["type"] = if (isTokenLogin) {
                "token_login"
            } else {
                ""
            }
            params["add_omni_sdk_info"] = baseInfo
            return params
        }

        /**
         * Same inner type rule as tokenChannelParams, added on top of the code/msg map.
         */
        fun tokenMessageParams(code: Int, msg: String?,isTokenLogin: Boolean): MutableMap<String, Any?> {
            val params: MutableMap<String, Any?> = codeMessageParams(code,msg)
            val baseInfo: MutableMap<String, String> = hashMapOf()
            baseInfo["type"] = if (isTokenLogin) {
                "token_login"
            } else {
                ""
            }
            params["add_omni_sdk_info"] = baseInfo
            return params
        }


        /**
         * The token code/msg map from tokenMessageParams, with channel_id added.
         */
        fun tokenChannelMessageParams(channelId: Int, code: Int, msg: String?,isTokenLogin: Boolean): MutableMap<String, Any?> {
            val params: MutableMap<String, Any?> = tokenMessageParams(code,msg,isTokenLogin)
            params["channel_id"] = channelId
            return params
        }


        /**
         * install_login_app is sent as 1 or 0. The two builders below extend this map.
         */
        @JvmStatic
        fun installLoginParams(channelId: Int, installLoginApp: Boolean): MutableMap<String?, Any?> {
            val params: MutableMap<String?, Any?> = hashMapOf()
            params["channel_id"] = channelId
            params["install_login_app"] = if (installLoginApp) 1 else 0
            return params
        }


        /**
         * Adds the elapsed login time under login_consume_time.
         */
        @JvmStatic
        fun installLoginTimeParams(channelId: Int, useTime: Long, installLoginApp: Boolean): MutableMap<String?, Any?> {
            val params: MutableMap<String?, Any?> = installLoginParams(channelId,installLoginApp)
            params["login_consume_time"] = useTime
            return params
        }

        /**
         * Adds login_consume_time and msg, with a null msg stored as "".
         */
        @JvmStatic
        fun installLoginMsgParams(channelId: Int, useTime: Long, installLoginApp: Boolean, msg: String?): MutableMap<String?, Any?> {
            val params: MutableMap<String?, Any?> = installLoginParams(channelId,installLoginApp)
            params["login_consume_time"] = useTime
            params["msg"] = msg ?: ""
            return params
        }

        fun stepParams(step: String): MutableMap<String, Any?> {
            val params : MutableMap<String, Any?> = hashMapOf()
            params["step"] = step
            return params
        }
        /**
         * The code/msg map from codeMessageParams, tagged with the step name.
         */
        fun stepResultParams(step: String, code: Int, msg: String?): MutableMap<String, Any?> {
            val params = codeMessageParams(code, msg)
            params["step"] = step
            return params
        }

        /**
         * A null transfer code is stored as "", so the key is always present. The two builders
         * below layer type, then code and msg, onto this map.
         */
        fun transferCodeParams(transferCode: String?): MutableMap<String, Any?> {
            val params : MutableMap<String, Any?> = hashMapOf()
            params["transfercode"] = transferCode ?: ""
            return params
        }

        fun transferTypeParams(transferCode: String?, type: String): MutableMap<String, Any?> {
            val params = transferCodeParams(transferCode)
            params["type"] = type
            return params
        }

        fun transferTypeResultParams(transferCode: String?, type: String, code: Int, msg: String?): MutableMap<String, Any?> {
            val params: MutableMap<String, Any?> = transferTypeParams(transferCode, type)
            params["code"] = code
            params["msg"] = msg ?: ""
            return params
        }


        /**
         * Checks each of four fixed package names with AppUtils.checkAppInstalled. The short label
         * of every installed one goes into a JSONArray. The array is stored as an object, not as
         * text, under installed_app in the inner map. Labels follow the hash map's key order, not
         * the order written here. The array is empty when none are installed.
         */
        fun installedAppsParams(context: Context): MutableMap<String, Any?> {
            val appNames: MutableMap<String?, String?> = hashMapOf("com.facebook.katana" to "facebook",
                    "com.facebook.orca" to "messenger",
                    "com.dorberel.android" to "snapchat",
                    "com.google.android.youtube" to "youtube"
            )
            val installedApps = JSONArray()
            for (app in appNames.keys) {
                if (AppUtils.checkAppInstalled(context, app)) {
                    installedApps.put(appNames[app])
                }
            }
            LogUtils.d("InstalledApp: $installedApps")
            val params : MutableMap<String, Any?> = hashMapOf()
            val baseInfo: MutableMap<String, Any> = hashMapOf("installed_app" to installedApps)
            params["add_omni_sdk_info"] = baseInfo
            return params
        }

        /**
         * Uses the key channel, not channel_id as the channel builders above do.
         */
        @JvmStatic
        fun loginChannelOnlyParams(loginChannel: Int): MutableMap<String?, Any?> {
            val params : MutableMap<String?, Any?> = hashMapOf()
            params["channel"] = loginChannel
            return params
        }

        /**
         * urlParams, loadUrlParams, webPageParams and webViewParams all build the same one-key
         * load_url map. loadVersionParams extends this one, and cachedLoadParams extends
         * loadUrlParams.
         */
        fun urlParams(url: String): MutableMap<String, Any?> {
            val params : MutableMap<String, Any?> = hashMapOf()
            params["load_url"] = url
            return params
        }

        fun loadUrlParams(webUrl: String): MutableMap<String, Any?> {
            val params :  MutableMap<String, Any?> = hashMapOf()
            params["load_url"] = webUrl
            return params
        }

        fun webPageParams(webUrl: String): MutableMap<String, Any?> {
            val params :  MutableMap<String, Any?> = hashMapOf()
            params["load_url"] = webUrl
            return params
        }

        fun webViewParams(webUrl: String): MutableMap<String, Any?> {
            val params :  MutableMap<String, Any?> = hashMapOf()
            params["load_url"] = webUrl
            return params
        }

        /**
         * webview_setting is a comma-joined list of the enabled options, always in the order
         * reload, share, back. Each option is appended with a trailing comma, and the last comma
         * is then dropped. For example, refresh and back enabled give "reload,back", and nothing
         * enabled gives "".
         */
        fun webSettingParams(webUrl: String, omniWebOptions: OmniWebOptions): MutableMap<String, Any?> {
            val params : MutableMap<String, Any?> = hashMapOf()
            params["load_url"] = webUrl
            val webview_setting = StringBuilder()
            if (omniWebOptions.showRefreshMenuItem) {
                webview_setting.append("reload,")
            }
            if (omniWebOptions.showShareMenuItem) {
                webview_setting.append("share,")
            }
            if (omniWebOptions.enableWebBack) {
                webview_setting.append("back,")
            }
            // Without the length check, an empty builder would make deleteCharAt(-1) throw.
            if (webview_setting.isNotEmpty()) {
                webview_setting.deleteCharAt(webview_setting.length - 1)
            }
            params["webview_setting"] = webview_setting.toString()
            return params
        }

        /**
         * msg is non-nullable here and is stored as given, with no "" fallback.
         */
        fun loadUrlResultParams(webUrl: String, code: Int, msg: String): MutableMap<String, Any?> {
            val params : MutableMap<String, Any?> = hashMapOf()
            params["load_url"] = webUrl
            params["code"] = code
            params["msg"] = msg
            return params
        }
        /**
         * The load_url map from urlParams, with load_version added. The next builder adds code and
         * msg on top.
         */
        fun loadVersionParams(url : String ,loadVersion : String): MutableMap<String, Any?> {
            val params : MutableMap<String, Any?> = urlParams(url)
            params["load_version"] = loadVersion
            return params
        }

        fun loadVersionResultParams(url : String ,loadVersion : String,code: Int,msg: String): MutableMap<String, Any?> {
            val params : MutableMap<String, Any?> = loadVersionParams(url,loadVersion)
            params["code"] = code
            params["msg"] = msg
            return params
        }


        /**
         * load_type records where the page came from: "localsources" when cached, "web" otherwise.
         */
        fun cachedLoadParams(webUrl: String, isCached: Boolean): MutableMap<String, Any?> {
            val params : MutableMap<String, Any?>  = loadUrlParams(webUrl)
            val loadType : String = if (isCached) "localsources" else "web"
            params["load_type"] = loadType
            return params
        }

        /**
         * The cachedLoadParams map, with code and msg added.
         */
        fun cachedLoadResultParams(webUrl: String, isCached: Boolean, code: Int, msg: String): MutableMap<String, Any?> {
            val params : MutableMap<String, Any?>  = cachedLoadParams(webUrl, isCached)
            params["code"] = code
            params["msg"] = msg
            return params
        }


        /**
         * Builds on typeParams, declared just below.
         */
        fun typeResultParams(type: String, code: Int, msg: String): MutableMap<String, Any?> {
            val params : MutableMap<String, Any?> = typeParams(type)
            params["code"] = code
            params["msg"] = msg
            return params
        }

        fun typeParams(type: String): MutableMap<String, Any?>{
            val params : MutableMap<String, Any?> = hashMapOf()
            params["type"] = type
            return params
        }

        /**
         * A null action is stored as "". The code and msg rules come from codeMessageParams.
         */
        @JvmStatic
        fun actionResultParams(action: String?, code: Int, msg: String?): MutableMap<String, Any?> {
            val params = codeMessageParams(code, msg)
            params["action"] = action ?: ""
            return params
        }


        /**
         * Builds its map directly rather than through a load_url builder. The duration goes under
         * spend_time.
         */
        fun loadTimeParams(webUrl: String,  code: Int, useTime: Long,version:String): MutableMap<String, Any?>{
            val params : MutableMap<String, Any?>  = hashMapOf()
            params["load_url"] = webUrl
            params["code"] = code
            params["spend_time"] = useTime
            params["load_version"] = version
            return params
        }

        fun channelIdParams(channelId: Int): MutableMap<String?, Any?> {
            val params : MutableMap<String?, Any?> = hashMapOf()
            params["channel_id"] = channelId
            return params
        }

        /**
         * goodsID is "" for a null or empty array, and otherwise the array's JSON text from
         * fastjson, so [3, 7] gives "[3,7]". Any exception during serialization also yields "".
         * query_type is "consume" or "subscribe".
         */
        fun payGoodsParams(isConsumeProduct: Boolean, payChannel: ChannelType, goodsIds: IntArray?): MutableMap<String?, Any?> {
            val params = hashMapOf<String?, Any?>()
            params["pay_channel_id"] = payChannel.channelId
            val goods = if (goodsIds == null || goodsIds.isEmpty()) "" else try {
                JSON.toJSONString(goodsIds)
            } catch (e: Exception) {
                ""
            }
            params["goodsID"] = goods
            params["query_type"] = if (isConsumeProduct) "consume" else "subscribe"
            return params
        }

        /**
         * The payGoodsParams map, with type, code and msg added. A null msg becomes "".
         */
        fun payGoodsResultParams(isConsumeProduct: Boolean, payChannel: ChannelType, goodsIds: IntArray?, type: String, code: Int, msg: String?): MutableMap<String?, Any?> {
            val params = payGoodsParams(isConsumeProduct,payChannel,goodsIds)
            params["type"] = type
            params["code"] = code
            params["msg"] = msg ?: ""
            return params
        }

        /**
         * Repeats payGoodsParams' first three fields inline rather than calling it, then adds the
         * channel's product count as sku_num. sku_info is the JSON text of the unmatched ids list,
         * so an empty list gives "[]".
         */
        fun payGoodsSkuParams(isConsumeProduct: Boolean, payChannel: ChannelType, goodsIds: IntArray?, channelProductCount: Int, noMatchProductIds: List<*>): MutableMap<String?, Any?> {

            val params = hashMapOf<String?, Any?>()
            params["pay_channel_id"] = payChannel.channelId
            val goods = if (goodsIds == null || goodsIds.isEmpty()) "" else try {
                JSON.toJSONString(goodsIds)
            } catch (e: Exception) {
                ""
            }
            params["goodsID"] = goods
            params["query_type"] = if (isConsumeProduct) "consume" else "subscribe"
            params["sku_num"] = channelProductCount
            // report at most the first 5 unmatched product ids
            val array = JSONArray()
            // The upper bound is the smaller of the list size and 5, so a short list is never
            // indexed past its end. With 8 ids, indices 0 to 4 are taken.
            for (i in 0 until if (noMatchProductIds.size <= 5) noMatchProductIds.size else 5) {
                array.put(noMatchProductIds[i])
            }
            params["sku_info"] = array.toString()
            return params
        }

        /**
         * type comes from the defaultMailAllow argument, while agree_type comes from the bean's
         * own defaultMailAllow. Each is "1" only for the value 1, and "0" for anything else.
         */
        fun popBoxClickParams(popBoxBean: PopBoxBean, clickType: Int, defaultMailAllow: Int): MutableMap<String?, Any?> {
            var params : MutableMap<String?, Any?> = hashMapOf()
            params["privacy_type"] = popBoxBean.subType
            params["click_type"] = clickType
            params["show_reject"] = popBoxBean.showRejectButtonSwitch
            params["type"] = if (defaultMailAllow == 1) "1" else "0"
            params["agree_type"] = if (popBoxBean.defaultMailAllow == 1) "1" else "0"
            return params
        }

        /**
         * Reports a consent choice as the word "agree" or "reject".
         */
        fun agreeParams(agree: Boolean): MutableMap<String?, Any?> {
            val params = hashMapOf<String?, Any?>()
            params["agree_type"] = if (agree) "agree" else "reject"
            return params
        }

        /**
         * A null signal gives empty values for all three fields through orEmpty, so the keys are
         * always present. These keys are camelCase, unlike the snake_case keys elsewhere.
         */
        fun ageSignalParams(signal: AgeSignalManager.AgeSignal?): MutableMap<String?, Any?> {
            val params = hashMapOf<String?, Any?>()
            params["userStatus"] = signal?.userStatus.orEmpty()
            params["ageLower"] = signal?.ageLower.orEmpty()
            params["ageUpper"] = signal?.ageUpper.orEmpty()
            return params
        }

        /**
         * Same bean fields as popBoxClickParams minus the click data. Here type comes from the
         * bean's own defaultMailAllow, 1 giving "1" and anything else "0".
         */
        fun popBoxParams(popBoxBean: PopBoxBean): MutableMap<String?, Any?> {

            val params = hashMapOf<String?, Any?>()
            params["privacy_type"] = popBoxBean.subType
            params["show_reject"] = popBoxBean.showRejectButtonSwitch
            params["type"] = if (popBoxBean.defaultMailAllow == 1) "1" else "0"
            return params
        }
    }
}
