/*
 * Parameter keys shared by the ad event payloads; LogEventManger builds its AppsFlyer map,
 * Facebook and Firebase bundles and BI maps from these names, so changing a value changes the key
 * every receiving backend sees.
 */
package com.wellevex.ad.log

/**log的key集合 */
class LogEventKey {

    companion object {
        const val UDID = "udid"
        const val PLAYER_ID = "playid"
        const val TIME = "time"
        const val MEDIATION = "mediation"
        const val AD_TYPE = "ad_type"
        const val AD_VALUE_INT_ID = "ad_value_int_id"
        const val AD_VALUE_INT_LEVEL = "ad_value_int_level"
        const val AD_VALUE_INT_VALUE = "ad_value_int_value"
        const val AD_VALUE_MEDIATION = "ad_value_mediation"

        /**
         * The AF_ keys are used only in the AppsFlyer ad value map; the Facebook and Firebase
         * bundles get the unprefixed UDID, PLAYER_ID and TIME keys instead.
         */
        const val AF_PLAYER_ID = "af_playid"
        const val AF_UDID = "af_udid"
        const val AF_CURRENCY = "af_currency"
        const val AF_REVENUE = "af_revenue"
        const val AF_TIME = "af_time"

        /**
         * In the shared Facebook/Firebase bundle, REVENUE is swapped for VALUE before the Firebase
         * event is sent.
         */
        const val VALUE = "value"
        const val CURRENCY = "currency"
        const val REVENUE = "revenue"

        const val CURRENCY_CODE = "currencyCode"
        const val ADTYPE = "adtype"
        const val AD_CHANNEL = "adchannel"
        const val AD_CHANNEL_DISABLED = "adchanneldisabled"
        const val AD_REQUEST_REASON = "adrequestreason"

        const val AD_SESSION_ID = "adsessionid"
        const val ERROR_CODE = "errorcode"
        const val REASON = "reason"
        const val INIT_CONDITION_ID = "initconditiontid"
        const val INIT_RESULT_ID = "initresultid"
        const val PRELOADING_INT_NUM = "preloading_int_num"
        const val PRELOADING_REWARD_NUM = "preloading_rv_num"
        const val PLACEMENT_ID = "placementid"
        const val REAL_PLACEMENT_ID = "realplacementid"
        const val PRECISION = "precision"
        const val MATERIAL = "material"
        const val RATING = "rating"
        const val DSP_INFO = "dspinfo"
        const val EXTRA_INFO = "extinfo"
        const val RESPONSE_INFO = "responseInfo"
        const val CACHE_CONFIG = "cacheconfig"
        const val ARM = "arm"
        const val ANR_STATUS = "anrstatus"
        /**
         * Same string as the preference key that OnSdkInitCompleteListenerImpl reads for its init
         * event.
         */
        const val ANR_CANARY_OPEN_STATUS = "anr_canary_open_status"
        const val STATUS = "status"
        const val PRELOADING_RESULT = "preloadingresult"
        const val PRELOADING_STATUS = "preloadingstatus"
        const val LAW_REGION = "law_region"
        const val CREATIVE_ID = "creativeId"
        const val SDK_VERSION = "sdk_version"
        const val SDK_EVENT = "sdkEvent"
        const val DURATION = "duration"

        /**
         * Float parameter keys of the Firebase PAM interstitial and rewarded impression events.
         */
        const val INTERSTITIAL_AD_IMPRESSION_VALUE = "PAM_Int_Ad_An_Impression_Value"
        const val REWARDED_AD_IMPRESSION_VALUE = "PAM_RV_Ad_An_Impression_Value"
    }
}
