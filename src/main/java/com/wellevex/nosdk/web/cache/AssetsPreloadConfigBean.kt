/*
 * Describes one web bundle packaged in assets; each JSONField binds a field to the JSON key of the
 * same name, and a field stays empty when its key is missing.
 */
package com.wellevex.nosdk.web.cache

import com.alibaba.fastjson.annotation.JSONField

/**
 *  desc   : 加载assets资源目录中web的配置
 */
class AssetsPreloadConfigBean {
    @JSONField(name = "source")
    var source: String = ""

    @JSONField(name = "webUrl")
    var webUrl: String = ""

    @JSONField(name = "preloadUrl")
    var preloadUrl: String = ""

    override fun toString(): String {
        return "AssetsPreloadConfigBean(source='$source', webUrl='$webUrl', preloadUrl='$preloadUrl')"
    }
}
