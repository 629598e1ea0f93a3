package com.wellevex.ad.config

import com.alibaba.fastjson.annotation.JSONField

/**
 *
 * Server preloading config
 */
class AdServerPreloadingConfig {
    /**
     * Ad switch in server
     */
    @JSONField(name = "adsSwitch")
    var preloadingSwitch = 0

    /**
     * interstitial buffer size
     * default 1
     */
    @JSONField(name = "adsIntNum")
    var interstitialAdBufferSize = 1

    /**
     * rewarded buffer size
     * default 1
     */
    @JSONField(name = "adsRewardNum")
    var rewardedAdBufferSize = 1
}
