/*
 * Holds the string event names for the SDK's BI logging, one per ad lifecycle step such as
 * request, load, play, click, reward and close, plus init and ad-value events. Callers read the
 * companion constants, which compile to static fields.
 */
package com.wellevex.ad.log.bi

class BILogType {

    companion object {
        const val GAME_CALL_AD_REQUEST = "sdk_adrequest"
        const val SDK_AD_REQUEST_INNER = "sdk_adrequestinner"
        const val SDK_AD_LOAD_RESULT = "sdk_adload"
        const val SDK_AD_LOAD_INNER_RESULT = "sdk_adloadinner"
        const val SDK_AD_PRELOADING = "sdk_adpreloading"
        const val SDK_AD_PLAY_REQUEST = "sdk_adplayrequest"
        const val SDK_AD_SHOW_RESULT = "sdk_adplay"
        const val SDK_AD_CLICK = "sdk_adclick"
        const val SDK_AD_REWARD = "sdk_adwillreward"
        const val SDK_AD_CLOSE = "sdk_adclosed"
        const val INIT = "sdk_requestadinit"
        const val INIT_RESULT = "sdk_adinit"
        const val SDK_AD_VALUE = "sdk_advalue"
        const val PRE_AD_VALUE = "pre_ad_value"
        const val AD_VALUE = "advalue"
    }

}
