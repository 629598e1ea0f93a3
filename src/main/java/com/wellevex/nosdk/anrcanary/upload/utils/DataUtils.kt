/*
 * Builds the parts of an ANR report. createDefaultEvent fills a new AnrEvent with a random UUID
 * id, app, device and OS contexts, SDK info, a release tag and the current time. handleUser makes
 * sure a User exists, then sets its id and six app-state flags. Both methods take a JSONObject of
 * captured state: createDefaultEvent only passes it to DeviceInfo, while handleUser reads six of
 * its keys.
 */
package com.wellevex.nosdk.anrcanary.upload.utils

import android.content.Context

import com.alibaba.fastjson.JSONObject
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.SpUtils
import com.wellevex.nosdk.anrcanary.upload.protocol.AnrEvent
import com.wellevex.nosdk.anrcanary.upload.protocol.AppInfo
import com.wellevex.nosdk.anrcanary.upload.protocol.Contexts
import com.wellevex.nosdk.anrcanary.upload.protocol.DeviceInfo
import com.wellevex.nosdk.anrcanary.upload.protocol.OsInfo
import com.wellevex.nosdk.anrcanary.upload.protocol.SdkInfo
import com.wellevex.nosdk.anrcanary.upload.protocol.User

import java.util.Date
import java.util.HashMap
import java.util.UUID

class DataUtils {
    companion object {
        /**
         * 拼装event
         */
        @JvmStatic
        fun createDefaultEvent(context: Context, json: JSONObject): AnrEvent {
            val event = AnrEvent()
            event.id = UUID.randomUUID().toString()
            val contexts = Contexts()
            contexts.app = AppInfo(context)
            contexts.device = DeviceInfo(context, json)
            contexts.os = OsInfo()
            event.contexts = contexts
            event.sdk = SdkInfo("com.wellevex.nosdk.anrcanary", "1.1.0")
            event.release = context.packageName + "@" + DeviceUtils.getVersionName(context) + "+" + DeviceUtils.getVersionCode(context)
            //部署环境
            event.environment = context.packageName
            val date = Date()
            event.timestamp = ISO8601Utils.format(date, true)
            return event
        }

        /**拼装用户数据*/
        @JvmStatic
        fun handleUser(context: Context, user: User?, json: JSONObject): User {
            var user = user
            if (user == null) {
                user = User()
            }
            var id = user.id
            // A blank id, including an empty one, is replaced by the value last stored under this
            // SpUtils key.
            if (id.isBlank()) {
                id = SpUtils.getString(context, "last_login_success_user_id")
            }
            // Existing extra data is kept and these six keys are overwritten on every call, so a
            // second call replaces the flags rather than adding more.
            val userJson = user.data ?: HashMap()
            userJson["IsAppCreate"] = json.getString("is_app_create")
            userJson["IsSdkInit"] = json.getString("is_sdk_init")
            userJson["IsSdkLogin"] = json.getString("is_sdk_login")
            userJson["IsAdSdkInit"] = json.getString("is_ad_sdk_init")
            userJson["CurrentAdInfo"] = json.getString("current_ad_info")
            userJson["IsForeground"] = json.getString("is_foreground")
            user.id = id
            user.data = userJson
            return user
        }

    }
}
