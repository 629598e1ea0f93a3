/*
 * Maps a fastjson response: a version number, a special-character string, and an untyped JSON
 * object.
 */
package com.wellevex.wordfilter.bean

import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.annotation.JSONField

class SpecialCharResponseBean {

    /**
     * 版本
     */
    @JSONField(name = "version")
    var version:  Int = 0

    @JSONField(name = "special")
    var specialChar: String = ""

    /**
     * Stays null when the "words" key is absent from the parsed JSON.
     */
    @JSONField(name = "words")
    var specialCharRole: JSONObject? = null

    override fun toString(): String {
        return "SpecialCharResponseBean(version=$version, specialChar='$specialChar', specialCharRole='$specialCharRole')"
    }
}
