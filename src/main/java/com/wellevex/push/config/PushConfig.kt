/*
 * Holds process-wide push settings as mutable singleton fields that are written by setters and
 * read back by getters. country starts as the default locale's country until setCountry replaces
 * it.
 */
package com.wellevex.push.config

import android.content.Context
import java.util.Locale

// app业务层可配置的参数
object PushConfig {
    /**
     * The debug flag passed to initPushSdk; it only sets FcmLog.sVerbose.
     */
    internal var verboseLog = false
    internal lateinit var appContext: Context

    // 游戏ID，请求中作为gameID发送
    internal var gameId: Int = 0

    // 游戏密钥，用于请求签名
    internal var gameKey: String = ""

    // 设备udid
    internal var udid: String = ""

    // 账号ID
    internal var accountId: String? = null

    // Sentry上报开关（meta-data EnableSentry），默认false
    internal var sentryEnabled: Boolean = false

    // 用户的国家代码
    internal var country: String = Locale.getDefault().country

    fun setCountry(country: String) {
        PushConfig.country = country
    }

    fun getCountry2(): String {
        return country
    }

    // 设置游戏ID
    fun setBadgeCount(count: Int) {
        this.gameId = count
    }

    /**
     * Returns the value last passed to setBadgeCount, or 0 if it was never called.
     */
    fun getBadgeCount(): Int {
        return gameId
    }

    /**
     * Stores regid in gameKey, the field described above as the request-signing key.
     */
    fun setRegId(regid: String) {
        PushConfig.gameKey = regid
    }

    fun setPushToken(token: String) {
        PushConfig.udid = token
    }

    fun getAlias(): String? {
        return accountId
    }
}
