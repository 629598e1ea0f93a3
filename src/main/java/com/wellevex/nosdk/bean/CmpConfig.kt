/*
 * Holds four settings that fastjson fills from JSON; each JSONField annotation maps a key to a
 * property, so cmpPageUrl reads key cmpPageUrl1 and cmpConsentPageUrl reads cmpPageUrl2.
 */
package com.wellevex.nosdk.bean

import com.alibaba.fastjson.annotation.JSONField

class CmpConfig {
    @JSONField(name = "cmpSwitch")
    var cmpSwitch = 0
    @JSONField(name = "cmpPageUrl1")
    var cmpPageUrl = ""
    @JSONField(name = "cmpPageUrl2")
    var cmpConsentPageUrl: String = ""
    @JSONField(name = "cmpPreloadUrl")
    var cmpPreloadUrl: String = ""
    override fun toString(): String {
        return "CmpConfig(cmpSwitch=$cmpSwitch, cmpPageUrl='$cmpPageUrl', cmpConsentPageUrl='$cmpConsentPageUrl', cmpPreloadUrl='$cmpPreloadUrl')"
    }
}
