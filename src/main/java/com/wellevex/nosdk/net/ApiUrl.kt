/*
 * Builds endpoint URLs by appending a fixed path to a base URL taken from EnvApiManager. Login,
 * payment, deeplink and recommendation paths use the OmniSdk base, announcements and geo lookups
 * the Mtc base, log upload the OmniLog base, chat tokens the chat HTTPS base, and contact-us the
 * Wellevex login base. Each value is a getter or function, so it is rebuilt on every access from
 * whatever base EnvApiManager returns at that moment. Every path begins with "/", so a base ending
 * in "/" would give a double slash.
 */
package com.wellevex.nosdk.net

import com.wellevex.common.env.EnvApiManager
import kotlin.jvm.JvmStatic

class ApiUrl {
    companion object {
        @JvmStatic
        val accountInfoUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/login/account/info"

        @JvmStatic
        val initUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/login/init/info"

        @JvmStatic
        val tokenLoginUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/login/notoken/verify"

        @JvmStatic
        val guestLoginUrl: String
            get() =  EnvApiManager.getOmniSdkBaseUrl() + "/login/guest/login"

        @JvmStatic
        val accountBindUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/login/account/bind"

        @JvmStatic
        val ageInfoUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/login/query/age"

        @JvmStatic
        val saveAgeInfoUrl: String
        get() = EnvApiManager.getOmniSdkBaseUrl() + "/login/save/ageinfo"

        @JvmStatic
        val pinCodeUrl: String
        get() = EnvApiManager.getOmniSdkBaseUrl() + "/login/get/pin"

        /**
         * Served from the Mtc base, like geoIpDetailUrl, rather than the OmniSdk base.
         */
        @JvmStatic
        val announcementListUrl: String
            get() = EnvApiManager.getMtcBaseUrl() + "/anouncement/get/list"

        /**
         * The only URL built on the OmniLog base, which is separate from the OmniSdk base used by
         * the login calls.
         */
        @JvmStatic
        val uploadLogUrl: String
            get() = EnvApiManager.getOmniLogBaseUrl() + "/gate/upload/log"

        @JvmStatic
        val allowSellStateUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/login/get/allowSell"

        /**
         * Paired with allowSellStateUrl: that path reads the allowSell setting under "/login/get"
         * and this one writes it under "/login/set".
         */
        @JvmStatic
        val setAllowSellUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/login/set/allowSell"

        @JvmStatic
        val mailAllowStateUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/login/get/allowMail"

        @JvmStatic
        val customInfoUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/login/custom/info"

        @JvmStatic
        val anrStateUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/login/anr/switch"

        @JvmStatic
        val saveUserInfoUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/login/save/userInfo"

        /**
         * The three transfer URLs share the "/login/transfer/" prefix and differ only in their
         * last segment.
         */
        @JvmStatic
        val transferAccountUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/login/transfer/account"

        @JvmStatic
        val transferLoginUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/login/transfer/login"

        @JvmStatic
        val createTransferCodeUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/login/transfer/code"

        @JvmStatic
        val saveBoxHistoryUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/login/save/box"

        @JvmStatic
        val googleGamesRecallQueryDataUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/login/recall/query"

        @JvmStatic
        val googleGamesRecallSaveDataUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/login/recall/save"

        /**
         * Built on the Wellevex login base URL with a full versioned account path rather than a
         * short login path.
         */
        @JvmStatic
        val gameContactUsUrl: String
            get() = EnvApiManager.getWellevexLoginBaseUrl() + "/account_v2/public/api/v1/game/contact/us"

        @JvmStatic
        val geoIpDetailUrl: String
            get() = EnvApiManager.getMtcBaseUrl() + "/geo/ip/detail"

        /**
         * Sits under the "/deeplink" prefix even though its name refers to an upload pre-sign.
         */
        @JvmStatic
        val awsUploadPreSignUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/deeplink/presign/put"

        @JvmStatic
        val createDeeplinkUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/deeplink/url/create"

        /**
         * This path and the one in deeplinkInfoUrl are the two entries of
         * ApiResponseParser.encryptedPaths, whose successful "r" data is decrypted. Renaming
         * either path here does not update that set.
         */
        @JvmStatic
        val matchDeeplinkInfoUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/deeplink/url/match"

        @JvmStatic
        val deeplinkInfoUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/deeplink/url/info"

        /**
         * Both chat token URLs use the chat HTTPS base instead of the OmniSdk base.
         */
        @JvmStatic
        val chatAgoraTokenUrl: String
            get() = EnvApiManager.getChatHttpsBaseUrl() + "/chat/agora/token"

        @JvmStatic
        val chatYunXinTokenUrl: String
            get() = EnvApiManager.getChatHttpsBaseUrl() + "/chat/yunxin/token"

        @JvmStatic
        val recommendGamesListUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/recommend/games/list"

        @JvmStatic
        val authTokenUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/login/web/authTokenGet"

        @JvmStatic
        val authChannelTokenUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/login/token/auth"

        @JvmStatic
        val checkWebPayUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/login/webpay/check"

        /**
         * The payment endpoints share the "/payment" prefix on the OmniSdk base, and the subOrder
         * and subProduct variants mirror the order and product ones.
         */
        @JvmStatic
        val createOrderUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/payment/create/order"

        @JvmStatic
        val createSubOrderUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/payment/create/subOrder"

        @JvmStatic
        val productListUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/payment/product/list"

        @JvmStatic
        val subProductListUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/payment/subProduct/list"

        @JvmStatic
        val verifyOrderUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/payment/verify/order"

        @JvmStatic
        val verifySubOrderUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/payment/verify/subOrder"

        @JvmStatic
        val lastOrderUrl: String
            get() = EnvApiManager.getOmniSdkBaseUrl() + "/payment/last/order"

        /**
         * Declared as functions rather than properties, but they are still rebuilt on each call
         * from the current OmniSdk base. Java calls them by the same names, for example
         * get3PPProductInfoUrl().
         */
        @JvmStatic
        fun get3PPProductInfoUrl(): String =
            EnvApiManager.getOmniSdkBaseUrl() + "/payment/sdkproduct/info"

        @JvmStatic
        fun get3PPCreateOrderUrl(): String =
            EnvApiManager.getOmniSdkBaseUrl() + "/payment/sdkcreate/orderweb"

        @JvmStatic
        fun get3PPOrderStatusUrl(): String =
            EnvApiManager.getOmniSdkBaseUrl() + "/payment/sdkget/orderstatus"
    }
}
