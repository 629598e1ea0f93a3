/*
 * Event names that LogEventManger passes to the AppsFlyer, Facebook, Firebase and BI loggers.
 */
package com.wellevex.ad.log

class LogEvent {

    companion object {

        const val AD_IMPRESSION = "ad_impression"
        const val AD_VALUE = "advalue"
        const val AF_AD_VALUE = "af_advalue"

        const val PAM_INTERSTITIAL_AD_IMPRESSION = "PAM_Int_Ad_An_Impression"
        const val PAM_REWARDED_AD_IMPRESSION = "PAM_RV_Ad_An_Impression"

    }
}
