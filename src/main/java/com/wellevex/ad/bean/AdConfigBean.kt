/*
 * Top-level ad config in which fastjson fills preloading and mediation settings from the
 * preloadingConf and mediationConf keys.
 */
package com.wellevex.ad.bean

import com.alibaba.fastjson.annotation.JSONField
import com.wellevex.ad.config.AdServerPreloadingConfig

class AdConfigBean {

    @JSONField(name = "preloadingConf")
    var adServerPreloadingConfig: AdServerPreloadingConfig? = null

    @JSONField(name = "mediationConf")
    var mediationConfig: AdMediationConfigBean? = null
}
