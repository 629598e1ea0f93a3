/*
 * Sends the FCM device token to the push server, along with device, locale and
 * notification-permission details. reportDeviceToken builds one parameter map. buildSignedHeaders
 * derives the signature and sid headers from that same map, and HttpUtils.post sends both, routing
 * the result through HttpCallbackWrapper to the caller's PushCallback. After the first computation
 * the sid is kept in SidCache.token, and later calls reuse it. PushConfig.appContext must be set
 * before reporting, because it is force-unwrapped.
 */
package com.wellevex.push.manager

import androidx.core.app.NotificationManagerCompat
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.GlobalDataManager
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.SecurityUtils
import com.wellevex.common.utils.SpUtils
import com.wellevex.network.HttpUtils
import com.wellevex.push.config.PushConfig
import com.wellevex.push.constant.PushApiUrl
import com.wellevex.push.manager.PushConfig as SidCache
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.zip.CRC32

/**
 * 上报 FCM device token 给服务器的相关逻辑
 */
object DeviceTokenReporter {

    /**
     * The signature is HMAC-SHA256 of the JSON body, keyed with gameKey. A blank gameKey sends an
     * empty signature instead of failing.
     */
    fun buildSignedHeaders(params: Map<String, Any?>): HashMap<String, String> {
        val headers = HashMap<String, String>()
        val sign: String = if (PushConfig.gameKey.isBlank()) {
            LogUtils.e("GameKey is null or empty.")
            ""
        } else {
            // Signs the JSON text of the same params map that reportDeviceToken passes to
            // HttpUtils.post, so every field, including time, is covered.
            val body = JSONObject(params)
            SecurityUtils.HMAC_SHA256(PushConfig.gameKey, body.toString())
        }
        headers["Nosdk-Sign"] = sign
        // 不在白名单时计算 sid，否则为 -1
        var sid = "-1"
        // The sid stays "-1" for whitelisted devices, and also when there is neither a cached
        // value nor a udid.
        if (!GlobalDataManager.isWhitelist()) {
            if (SidCache.token.isNotBlank()) {
                // 使用已缓存的值
                sid = SidCache.token
            } else if (PushConfig.udid.isNotBlank()) {
                // 没有缓存，根据udid的CRC32计算出 0 ~ 19 的值
                val crc32 = CRC32()
                crc32.update(PushConfig.udid.toByteArray(Charsets.UTF_8))
                // CRC32.value is an unsigned 32-bit number held in a Long, so the remainder is
                // always 0 to 19; for example a checksum of 1234567 gives 1234567 % 20 = 7, sent
                // as "7".
                sid = (crc32.value % 20).toString()
                // Once cached, this value is returned on later calls even if the udid changes.
                SidCache.token = sid
            }
        }
        headers["sid"] = sid
        return headers
    }

    /**
     * 提交设备信息给服务器
     */
    @JvmStatic
    fun reportDeviceToken(deviceToken: String, accountId: String, callback: PushCallback) {
        val params = HashMap<String, Any?>()
        params["gameID"] = PushConfig.gameId
        params["token"] = deviceToken
        params["udid"] = PushConfig.udid
        params["aid"] = accountId
        params["platform"] = 2
        params["country"] = SpUtils.getString(PushConfig.appContext!!, "country")
        params["sysVer"] = DeviceUtils.getSystemVersion()
        params["gameVer"] = DeviceUtils.getVersionName(PushConfig.appContext!!)
        // Millisecond timestamp taken while the map is built, before the headers are signed.
        params["time"] = System.currentTimeMillis()
        // Reflects whether the user currently allows notifications for the app.
        params["isOpen"] = NotificationManagerCompat.from(PushConfig.appContext!!).areNotificationsEnabled()
        params["lang"] = Locale.getDefault().language
        // Short display name of the default zone in its standard-time form, because daylight is
        // passed as false.
        params["timeZone"] = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
        // Headers are built only after every field is in the map, so the signature matches the
        // posted parameters.
        HttpUtils.post(PushApiUrl.setDeviceTokenUrl, buildSignedHeaders(params), params, HttpCallbackWrapper(callback))
    }
}
