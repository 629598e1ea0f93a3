/*
 * Maps the fastjson keys Admob, Max and LevelPlay to one AdChannelConfigBean each; the LevelPlay
 * entry is stored in ulp.
 */
package com.wellevex.ad.bean

import com.alibaba.fastjson.annotation.JSONField

class AdMediationConfigBean {
    @JSONField(name = "Admob")
    var admob: AdChannelConfigBean? = null

    @JSONField(name = "Max")
    var max: AdChannelConfigBean? = null

    @JSONField(name = "LevelPlay")
    var ulp: AdChannelConfigBean? = null
}
