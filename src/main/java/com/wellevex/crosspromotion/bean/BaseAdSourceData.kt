/*
 * Common fields of a promoted-game ad, read from a JSON object, plus its click action.
 * readFromJsonData fills the fields, and subclasses extend it with their own keys. isAdSourceLegal
 * checks that an ad id was read. jumpUrl opens the store or deeplink target chosen by jumpType.
 */
package com.wellevex.crosspromotion.bean

import android.content.Context
import com.wellevex.common.utils.AppUtils
import com.wellevex.crosspromotion.utils.SdkLogger
import org.json.JSONObject

abstract class BaseAdSourceData {
    var planId: Int = -1
    var targetGameId: Int = -1
    var adId: Int = Int.MIN_VALUE
    var adType: Int = -1
    var jumpType: Int = JUMP_TYPE_STORE
    var jumpUrl: String = ""
    var jumpDeeplink: String = ""
    var targetIcon: String = ""
    var clickType: Int = 2
    var spaceId: Int = 0

    fun isAdSourceLegal(): Boolean {
        // Int.MIN_VALUE is both the field default and the fallback for a missing or non-integer
        // "adsID", so false means no usable id was read.
        return Int.MIN_VALUE != adId
    }

    fun jumpUrl(context: Context) {
        when (jumpType) {
            JUMP_TYPE_STORE -> {
                SdkLogger.logDebug("Jump url: $jumpUrl")
                // Here jumpUrl holds a package name. The market call targets com.android.vending;
                // if it returns false, the Play Store web details page opens with that name as its
                // id parameter.
                if (!AppUtils.goToMarket(context, jumpUrl, "com.android.vending")) {
                    AppUtils.goToOutsideWeb(context, "https://play.google.com/store/apps/details?id=$jumpUrl")
                }
            }

            JUMP_TYPE_DEEPLINK -> {
                SdkLogger.logDebug("Jump deeplink: $jumpDeeplink")
                AppUtils.goToOutsideWeb(context, jumpDeeplink)
            }

            else -> {
                SdkLogger.logDebug("The jumpType($jumpType) didn't support.")
            }
        }
    }

    open fun readFromJsonData(data: JSONObject) {
        // optInt without a default gives 0 for a missing key, so planId and targetGameId become 0,
        // not -1. Missing strings become empty, and clickType and spaceId are not read.
        planId = data.optInt("planID")
        targetGameId = data.optInt("targetGameID")
        adId = data.optInt("adsID", Int.MIN_VALUE)
        adType = data.optInt("type", -1)
        jumpType = data.optInt("jumpType", JUMP_TYPE_STORE)
        jumpUrl = data.optString("jumpUrl")
        jumpDeeplink = data.optString("jumpDeeplink")
        targetIcon = data.optString("targetIcon")
    }

    override fun toString(): String {
        return "BaseAdSourceData(planId=$planId, targetGameId=$targetGameId, adId=$adId, adType=$adType, jumpType=$jumpType, jumpUrl='$jumpUrl', jumpDeeplink='$jumpDeeplink', targetIcon='$targetIcon', clickType=$clickType, spaceId=$spaceId)"
    }

    companion object {
        /**
         * 跳转商店
         */
        const val JUMP_TYPE_STORE: Int = 1

        /**
         * 深度链接
         */
        const val JUMP_TYPE_DEEPLINK: Int = 2
    }
}
