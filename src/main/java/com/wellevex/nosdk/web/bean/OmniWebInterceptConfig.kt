/*
 * Turns a JSON array of intercept rules into a config object: parse builds a fresh instance and
 * fills items from the whole array, so an instance created directly keeps items null until it is
 * set.
 */
package com.wellevex.nosdk.web.bean

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference

/**
 *  desc   : 网页拦截配置
 */
class OmniWebInterceptConfig {
    companion object Parser {
        fun parse(jsonStr: String): OmniWebInterceptConfig {
            val assets = OmniWebInterceptConfig()
            assets.items = JSON.parseObject(jsonStr, object : TypeReference<List<OmniWebInterceptConfigItem>>() {})
            return assets
        }
    }

    var items: List<OmniWebInterceptConfigItem>? = null
}
