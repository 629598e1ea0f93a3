/*
 * Builds the parameter maps attached to analytics events, returning a new mutable HashMap on each
 * call. Variants chain on a base builder with apply and put, so a result-style map holds the base
 * keys plus code, msg and similar extras. Nullable messages and codes become empty strings, and
 * data for the SDK's own section is nested under the "add_omni_sdk_info" key. Because the
 * companion is named factory, Java sees the @JvmStatic builders as static methods on EventParams
 * and reaches the rest through EventParams.factory.
 */
package com.wellevex.nosdk.analytics

import android.content.Context
import com.alibaba.fastjson.JSON
import com.wellevex.common.utils.AppUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.bean.AgeGateItem
import com.wellevex.nosdk.bean.LabelCountPair
import com.wellevex.nosdk.bean.PopBoxBean
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.web.OmniWebOptions
import org.json.JSONArray

class EventParams{
    companion object factory{

        @JvmStatic
        fun installLoginParams(channelId : Int, installLoginApp : Boolean) : HashMap<String, Any?> {
            return hashMapOf(
                "channel_id" to channelId,
                "install_login_app" to if (installLoginApp) 1 else 0
            )
        }

        @JvmStatic
        fun installLoginTimeParams(channelId : Int, useTime: Long, installLoginApp : Boolean) : HashMap<String, Any?> {
            // Returns the base map with login_consume_time added, e.g. channel 2, useTime 850,
            // installed gives {channel_id=2, install_login_app=1, login_consume_time=850}.
            return installLoginParams(channelId,installLoginApp).apply {
                put("login_consume_time", useTime)
            }
        }

        @JvmStatic
        fun installLoginTimeAndMsgParams(channelId : Int, useTime: Long, installLoginApp : Boolean, msg : String?) : HashMap<String, Any?> {
            return installLoginParams(channelId,installLoginApp).apply {
                put("login_consume_time", useTime)
                // A null message becomes "" so the msg key is always present.
                put("msg", msg ?: "")
            }
        }

        fun channelCodeParams(channelId: Int, code : Int): HashMap<String, Any?> {
            return hashMapOf(
                "channel_id" to channelId,
                "code" to code
            )
        }

        fun channelCodeTimeParams(channelId: Int, useTime: Long, code : Int): HashMap<String, Any?> {
            return channelCodeParams(channelId,code).apply {
                put("login_consume_time", useTime)
            }
        }

        fun channelCodeTimeMsgParams(channelId: Int, useTime: Long, code : Int, msg : String?): HashMap<String, Any?> {
            return channelCodeParams(channelId,code).apply {
                put("login_consume_time", useTime)
                put("msg", msg ?: "")
            }
        }

        fun resultParams(code : Int, msg : String?): HashMap<String, Any?> {
            return hashMapOf(
                "code" to code,
                "msg" to (msg ?: "")
            )
        }

        @JvmStatic
        fun actionResultParams(action: String?, code : Int, msg : String?): HashMap<String, Any?> {
            // A null action is sent as "", like the message in resultParams.
            return resultParams(code, msg).apply {
                put("action", action ?: "")
            }
        }

        /**
         * The value type is inferred from the argument, so this returns HashMap<String, Int>;
         * AppOnlineTimeManager passes its accumulated seconds.
         */
        fun activeTimeParams(activeTime: Int) = hashMapOf(
            "activetime" to activeTime
        )

        /**
         * Optional keys are left out on default values: a blank label drops sdk_account_id and
         * index -1 drops channel. A pair with label "", count 300 and index -1 gives only
         * {onlinetime=300}.
         */
        fun onlineTimeParams(appOnlineTime: LabelCountPair): HashMap<String, Any?> {
            val params = hashMapOf<String,Any?>(
                "onlinetime" to appOnlineTime.count
            )
            if(appOnlineTime.label.isNotBlank()){
                params["sdk_account_id"] = appOnlineTime.label
            }
            if(appOnlineTime.index !=-1){
                params["channel"] = appOnlineTime.index
            }
           return  params
        }

        @JvmStatic
        fun loginChannelParams(loginChannel: Int): HashMap<String, Any?> {
            return hashMapOf(
                "channel" to loginChannel
            )
        }

        /**
         * When a user is given, its account id and login channel overwrite any values taken from
         * the pair; the from string always goes nested under add_omni_sdk_info.
         */
        fun onlineTimeUserParams(onlineTime : LabelCountPair, user: User?, from : String) = onlineTimeParams(onlineTime).apply {
            user?.let {
                put("sdk_account_id", user.accountId)
                put("channel", user.loginChannel)
            }
            val others = hashMapOf<String, Any>(
                "from" to from
            )
            put("add_omni_sdk_info", others)
        }

        fun channelResultParams(channelId : Int, code : Int, msg: String?) = resultParams(code, msg).apply {
            put("channel_id", channelId)
        }

        /**
         * All link fields go into the nested map, so the returned map has add_omni_sdk_info as its
         * only top-level key; the two optional fields default to empty strings.
         */
        fun shareLinkParams(matchType : String, linkID : String, activeID : String, shareImage: String, linkOpenType : String = "", linkType : String = "") = hashMapOf(
            "match_type" to matchType,
            "deeplink_id" to linkID,
            "active_id" to activeID,
            "link_open_type" to linkOpenType,
            "link_type" to linkType,
            "share_image" to shareImage
        ).let {
            hashMapOf<String, Any?>(
                "add_omni_sdk_info" to it
            )
        }

        fun deepLinkParams(linkID: String) = hashMapOf<String, Any?>(
            "deeplink_id" to linkID
        ).let {
            hashMapOf<String, Any?>(
                "add_omni_sdk_info" to it
            )
        }

        /**
         * Inferred as HashMap<String, String>, since step is the only value.
         */
        fun stepParams(step: String) = hashMapOf(
            "step" to step
        )

        /**
         * goodsID is the id array serialised by fastjson as a JSON string, e.g. [3,7] becomes
         * "[3,7]"; a null or empty array, or a serialisation exception, gives "".
         */
        fun payGoodsParams(isConsumeProduct : Boolean, payChannel: ChannelType, goodsIds: IntArray?) = hashMapOf<String,Any?>(
            "pay_channel_id" to payChannel.channelId,
            "goodsID" to try {
                if (goodsIds != null && goodsIds.isNotEmpty()) {
                    JSON.toJSONString(goodsIds)
                } else {
                    ""
                }
            } catch (e: Exception) {
                ""
            },
            "query_type" to if (isConsumeProduct) "consume" else "subscribe"
        )

        /**
         * Adds type, code and msg to the payGoodsParams map, with a null msg sent as "".
         */
        fun payGoodsResultParams(isConsumeProduct : Boolean, payChannel: ChannelType, goodsIds: IntArray?, type : String, code : Int, msg : String?) = payGoodsParams(isConsumeProduct, payChannel, goodsIds).apply {
            put("type", type)
            put("code", code)
            put("msg", msg ?: "")
        }

        fun agreeParams(agree : Boolean) = hashMapOf<String, Any>(
            "agree_type" to if(agree) "agree" else "reject"
        )


        /**
         * sku_num is whatever count the caller passes, not the list size, while sku_info holds at
         * most the first five ids; seven ids give a JSON array string of only the first five.
         */
        fun paySkuParams(isConsumeProduct : Boolean, payChannel: ChannelType, goodsIds: IntArray?, skuCount : Int, skuIds: List<String>): HashMap<String, Any?> {
            return hashMapOf<String,Any?>(
                "pay_channel_id" to payChannel.channelId,
                "goodsID" to try {
                    if (goodsIds != null && goodsIds.isNotEmpty()) {
                        JSON.toJSONString(goodsIds)
                    } else {
                        ""
                    }
                } catch (e: Exception) {
                    ""
                },
                "query_type" to if (isConsumeProduct) "consume" else "subscribe",
                "sku_num" to skuCount,//Only report 5 sku ids!
                "sku_info" to JSONArray().apply {
                    for(i in 0 until if (skuIds.size > 5) 5 else skuIds.size){
                        put(skuIds[i])
                    }
                }.toString()//JSONArray of sku ids.
            )
        }

        /**
         * A null transfer code is sent as "".
         */
        fun transferCodeParams(transferCode : String?) = hashMapOf<String,Any?>(
            "transfercode" to transferCode.orEmpty()
        )

        fun transferCodeTypeParams(transferCode : String?, type : String) = transferCodeParams(transferCode).apply {
            put("type",type)
        }

        fun transferCodeTypeResultParams(transferCode : String?, type : String,code : Int,msg : String?) = transferCodeTypeParams(transferCode, type).apply {
            put("code", code)
            put("msg", msg.orEmpty())
        }

        fun webUrlParams(webUrl : String) = hashMapOf<String,Any?>(
            "load_url" to webUrl
        )
        /**
         * With no age item both nested values are "". Otherwise type is "store" when
         * isStoreAgeSignal() is true and "popup" when it is not.
         */
        fun ageGateLinkParams(age : AgeGateItem?) : HashMap<String, Any?> {
            val others = hashMapOf<String, Any>(
                "age" to (age?.age ?: ""),
                "type" to if(age != null) (if(age.isStoreAgeSignal()) "store" else "popup") else ""
            )
            return hashMapOf(
                "add_omni_sdk_info" to others
            )
        }

        /**
         * Returns null, not an empty map, for a missing age, so callers receive a nullable
         * parameter map.
         */
        fun ageParams(age : AgeGateItem?) : HashMap<String, Any?>? {
            if (age == null) {
                return null
            }
            return hashMapOf(
                "age" to age.age,
                "adult_status" to age.type
            )
        }

        /**
         * webview_setting lists the enabled menu options separated by commas with the trailing
         * comma removed, e.g. refresh and back enabled give "reload,back" and none enabled gives
         * "".
         */
        fun webSettingParams(webUrl: String, omniWebOptions: OmniWebOptions) = hashMapOf<String, Any>(
            "webview_setting" to StringBuilder().apply {
                if(omniWebOptions.showRefreshMenuItem){
                    append("reload,")
                }

                if(omniWebOptions.showShareMenuItem){
                    append("share,")
                }

                if(omniWebOptions.enableWebBack){
                    append("back,")
                }

                if(isNotEmpty()){
                    deleteCharAt(length-1)
                }
            }.toString(),
        ).let {
            // The settings map is merged into one that already holds load_url, so the result has
            // exactly those two top-level keys.
            hashMapOf<String, Any>(
                "load_url" to webUrl
            ).apply {
                putAll(it)
            }
        }

        fun loadUrlParams(webUrl: String) = hashMapOf<String, Any>(
            "load_url" to webUrl
        )

        fun loadTypeParams(webUrl: String, isCached : Boolean) = loadUrlParams(webUrl).apply {
            // Cached pages are reported as "localsources", all others as "web".
            put("load_type", if(isCached) "localsources" else "web")
        }

        fun loadTypeResultParams(webUrl: String, isCached : Boolean,code: Int,msg: String)= loadTypeParams(webUrl,isCached).apply {
            put("code", code)
            put("msg", msg)
        }

        /**
         * Built directly rather than from loadUrlParams, with the time under spend_time and the
         * version under load_version.
         */
        fun loadTimeParams(webUrl: String,code : Int,useTime : Long,version: String)= hashMapOf<String, Any>(
            "load_url" to webUrl,
            "code" to code,
            "spend_time" to useTime,
            "load_version" to version
        )

        /**
         * type comes from the defaultMailAllow argument while agree_type comes from the bean's own
         * defaultMailAllow; each is "1" only when its value is exactly 1.
         */
        fun privacyClickParams(popBoxBean: PopBoxBean, clickType : Int, defaultMailAllow : Int) = hashMapOf<String, Any>(
            "privacy_type" to popBoxBean.subType,
            "click_type" to clickType,
            "show_reject" to popBoxBean.showRejectButtonSwitch,
            "type" to if(defaultMailAllow == 1) "1" else "0",
            "agree_type" to if(popBoxBean.defaultMailAllow == 1) "1" else "0"
        )

        /**
         * Here type uses the bean's defaultMailAllow, and no click_type or agree_type key is
         * added.
         */
        fun privacyPopBoxParams(popBoxBean: PopBoxBean) = hashMapOf<String, Any>(
            "privacy_type" to popBoxBean.subType,
            "show_reject" to popBoxBean.showRejectButtonSwitch,
            "type" to if(popBoxBean.defaultMailAllow == 1) "1" else "0"
        )

        fun reGameParams(reGameID: Int) = hashMapOf<String, Any>(
            "reGameID" to reGameID
        )

        /**
         * Same load_url key as webUrlParams plus code and msg; msg is non-null here, so no
         * empty-string fallback is applied.
         */
        fun loadUrlResultParams(webUrl: String,code: Int,msg: String)= webUrlParams(webUrl).apply {
            put("code", code)
            put("msg", msg)
        }

        fun channelIdParams(channelId : Int) = hashMapOf<String, Any>(
            "channel_id" to channelId
        )
        fun urlParams(url : String) = hashMapOf<String, Any>(
            "load_url" to url
        )
        fun urlVersionParams(url: String, loadVersion: String) = urlParams(url).apply {
            put("load_version", loadVersion)
        }

        /**
         * Chains urlParams and urlVersionParams, giving load_url, load_version, code and msg.
         */
        fun urlVersionResultParams(url: String, loadVersion: String,code: Int,msg: String) = urlVersionParams(url,loadVersion).apply {
            put("code", code)
            put("msg", msg)
        }

        /**
         * The step is added on top of the result map, where a null msg has already become "".
         */
        fun stepResultParams(step : String, code : Int, msg: String?) = resultParams(code, msg).apply {
            put("step", step)
        }

        fun webViewUrlParams(webUrl: String) = hashMapOf<String, Any>(
            "load_url" to webUrl
        )

        fun typeParams(type : String) = hashMapOf<String, Any>(
            "type" to type
        )

        /**
         * Each package in the map is checked with AppUtils.checkAppInstalled and its short name is
         * added when installed; the array follows HashMap iteration order, not the order written.
         */
        fun installedAppsParams(context: Context): HashMap<String, Any> {
            val appPackages = hashMapOf(
                "com.facebook.katana" to "facebook",    //facebook
                "com.facebook.orca" to "messenger",   //messenger
                "com.dorberel.android" to "snapchat",      //snapchat
                "com.google.android.youtube" to "youtube"       //youtube
            )
            val array = JSONArray()
            appPackages.keys.forEach { pkg ->
                if(AppUtils.checkAppInstalled(context,pkg)){
                    array.put(appPackages[pkg])
                }
            }
            LogUtils.d("InstalledApp: $array")
            // The JSONArray object itself, not its string form, is nested under installed_app
            // inside add_omni_sdk_info.
            return hashMapOf(
                "add_omni_sdk_info" to hashMapOf<String, Any>(
                    "installed_app" to array
                )
            )
        }

        fun msgParams(msg : String) = hashMapOf<String, Any>(
            "msg" to msg
        )

        /**
         * Result variant of typeParams, adding code and msg unchanged.
         */
        fun typeResultParams(type : String, code: Int, msg: String)= typeParams(type).apply {
            put("code", code)
            put("msg", msg)
        }

    }

}
