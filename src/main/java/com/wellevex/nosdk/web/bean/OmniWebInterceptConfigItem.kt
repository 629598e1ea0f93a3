/*
 * One intercept rule: a url, an action and a redirect url, all empty by default.
 */
package com.wellevex.nosdk.web.bean

/**
 *  desc   : 网页拦截配置项
 */
class OmniWebInterceptConfigItem {
    var action         = ""
    var redirect_url   = ""
    var url            = ""
}
