/*
 * Links one ad unit id to an integer ad value, which defaults to 0.
 */
package com.wellevex.ad.bean

/**
 * 远程广告价值配置
 */
class RemoteAdValueConfig {
    var adValue: Int = 0
    var adUnitId = ""
    override fun toString(): String {
        return "RemoteAdValueConfig(adUnitId='$adUnitId', adValue=$adValue)"
    }


}
