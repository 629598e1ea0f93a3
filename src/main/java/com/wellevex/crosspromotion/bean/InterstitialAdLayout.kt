/*
 * Holds interstitial layout sizes and margins for the container, background, ad area,
 * function-area buttons and close button. readFromJsonData fills each one from the JSON key of the
 * same name.
 */
package com.wellevex.crosspromotion.bean

import org.json.JSONObject

/**
 * 插屏广告布局配置
 */
class InterstitialAdLayout {
    var containerWidth: Int = 0
    var containerHeight: Int = 0
    var backgroundWidth: Int = 0
    var backgroundHeight: Int = 0
    var adWidth: Int = 0
    var adHeight: Int = 0
    var adMarginTop: Int = 0
    var functionAreaMarginTop: Int = 0
    var functionAreaButtonWidth: Int = 0
    var functionAreaButtonHeight: Int = 0
    var functionAreaButtonInterval: Int = 0
    var closeButtonWidth: Int = 0
    var closeButtonHeight: Int = 0
    var closeButtonMarginTop: Int = 0
    var closeButtonMarginEnd: Int = 0

    /**
     * A key that is missing or not convertible to a number sets its field to 0, replacing any
     * earlier value. A fractional value such as 12.7 is truncated to 12. Fields are assigned in
     * order, so if an exception is caught partway through, earlier fields keep their new values
     * and later ones keep their old ones.
     */
    fun readFromJsonData(data: JSONObject) {
        try {
            containerWidth = data.optInt("containerWidth", 0)
            containerHeight = data.optInt("containerHeight", 0)
            backgroundWidth = data.optInt("backgroundWidth", 0)
            backgroundHeight = data.optInt("backgroundHeight", 0)
            adWidth = data.optInt("adWidth", 0)
            adHeight = data.optInt("adHeight", 0)
            adMarginTop = data.optInt("adMarginTop", 0)
            functionAreaMarginTop = data.optInt("functionAreaMarginTop", 0)
            functionAreaButtonWidth = data.optInt("functionAreaButtonWidth", 0)
            functionAreaButtonHeight = data.optInt("functionAreaButtonHeight", 0)
            functionAreaButtonInterval = data.optInt("functionAreaButtonInterval", 0)
            closeButtonWidth = data.optInt("closeButtonWidth", 0)
            closeButtonHeight = data.optInt("closeButtonHeight", 0)
            closeButtonMarginTop = data.optInt("closeButtonMarginTop", 0)
            closeButtonMarginEnd = data.optInt("closeButtonMarginEnd", 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
