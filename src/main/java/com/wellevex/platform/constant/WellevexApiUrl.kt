/*
 * Builds account endpoint URLs by adding a fixed path to a versioned prefix. The base URL comes
 * from EnvApiManager on every call and is never cached here.
 */
package com.wellevex.platform.constant

import com.wellevex.common.env.EnvApiManager

class WellevexApiUrl {

    companion object {
        @JvmStatic
        fun getInitInfoUrl(): String {
            return v1() + "/account/init/info"
        }

        @JvmStatic
        fun getSaveAgeInfoUrl(): String {
            return v1() + "/account/age/save"
        }

        @JvmStatic
        fun getRegisterEmailUrl(): String {
            return v1() + "/simple/register/mail"
        }

        @JvmStatic
        fun getLoginEmailUrl(): String {
            // Only email login uses the v2 prefix; every other URL here uses v1.
            return v2() + "/account/login/mail"
        }

        @JvmStatic
        fun getContactUsUrl(): String {
            return v1() + "/contact/us"
        }

        @JvmStatic
        fun getSendEmailCodeUrl(): String {
            return v1() + "/simple/reset/prepare"
        }

        @JvmStatic
        fun getCheckEmailCodeUrl(): String {
            return v1() + "/password/reset/check"
        }

        @JvmStatic
        fun getResetPasswordUrl(): String {
            return v1() + "/password/reset/deal"
        }

        private fun v1(): String {
            // For a base B, getInitInfoUrl returns B/account_v2/public/api/v1/account/init/info.
            return EnvApiManager.getWellevexLoginBaseUrl() + "/account_v2/public/api/v1"
        }

        private fun v2(): String {
            return EnvApiManager.getWellevexLoginBaseUrl() + "/account_v2/public/api/v2"
        }

    }

}
