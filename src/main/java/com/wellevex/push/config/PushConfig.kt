package com.wellevex.push.config

import android.content.Context
import java.util.Locale

// app业务层可配置的参数
object PushConfig {
    /**
     * Setting the country, badge, reg ID or token does not check this flag.
     */
    internal var initialized = false
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    internal lateinit var appContext: Context

    // app业务层设置私有通知红点数
    internal var badgeCount: Int = 0

    // 推送服务注册的device ID
    internal var regId: String = ""

    // 推送服务注册token
    internal var pushToken: String = ""

    // 推送别名
    internal var alias: String? = null

    // 调试模式开关，默认false
    internal var debugMode: Boolean = false

    // 用户的国家代码
    internal var country: String = Locale.getDefault().country

    fun setCountry(country: String) {
        PushConfig.country = country
    }

    fun getCountry2(): String {
        return country
    }

    // 设置badge计数
    fun setBadgeCount(count: Int) {
        this.badgeCount = count
    }

    fun getBadgeCount(): Int {
        return badgeCount
    }

    fun setRegId(regid: String) {
        PushConfig.regId = regid
    }

    fun setPushToken(token: String) {
        PushConfig.pushToken = token
    }

    fun getAlias(): String? {
        return alias
    }
}
