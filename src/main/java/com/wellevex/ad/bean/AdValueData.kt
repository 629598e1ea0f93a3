/*
 * Holds one ad revenue record tagged with a mediation label. Fields not set by a constructor keep
 * their defaults, such as precisionType -1.
 */
package com.wellevex.ad.bean

class AdValueData(var mediation: String) {
    var currencyCode = ""
    var valueMicros: Long = 0
    var precisionType = -1
    var adUnitName = ""
    var type = ""
    var formatLabel = ""
    var adSource = ""
    var revenuePrecision: String? = ""


    /**
     * Fills currency, micros value, precision and type, while adUnitName, formatLabel and adSource
     * stay empty.
     */
    constructor(
        mediation: String,
        code: String,
        micros: Long,
        precision: Int,
        adType: String
    ) : this(mediation) {
        currencyCode = code
        valueMicros = micros
        precisionType = precision
        type = adType
    }

    companion object {
        /**
         * These strings match the labels of the Mediation enum.
         */
        const val MEDIATION_ADMOB = "admob"
        const val MEDIATION_MAX = "max"
        const val MEDIATION_LEVEL_PLAY = "levelplay"


        const val AD_TYPE_BANNER = "banner"
        const val AD_TYPE_INTERSTITIAL = "interstitial"
        const val AD_TYPE_REWARDED_VIDEO = "rewarded_video"
    }
}
