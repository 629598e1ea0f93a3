/*
 * Integer ad format codes: 1 interstitial, 2 rewarded, 3 banner.
 */
package com.wellevex.ad.bean

class AdType {
    companion object {
        const val AD_TYPE_INTERSTITIAL_AD = 1 //插屏广告
        const val AD_TYPE_REWARDED_AD = 2 //激励广告
        const val AD_TYPE_BANNER = 3 //Banner广告
    }
}
