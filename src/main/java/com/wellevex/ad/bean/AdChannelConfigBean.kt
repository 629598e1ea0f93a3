/*
 * Holds one mediation's multi-load flag, condition and result group ids, and channel names.
 */
package com.wellevex.ad.bean

class AdChannelConfigBean {
    var canAdsMultiLoad = false
    var conditionGroup = ""
    var adsChannels: List<String> = arrayListOf()
    var resultGroup = ""
}
