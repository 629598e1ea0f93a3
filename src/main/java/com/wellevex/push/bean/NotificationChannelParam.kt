/*
 * Describes notification channel settings (id, name, sound and importance). It builds a list of
 * them from a JSON array string whose objects use the keys channel_id, channel_name, sound and
 * importance.
 */
package com.wellevex.push.bean

import org.json.JSONArray

/**
 * 通知通道参数
 */
class NotificationChannelParam {
    /**
     * 通道id
     */
    var channelId: String = ""

    /**
     * 通道名称
     */
    var channelName: String = ""

    /**
     * 通道音频
     */
    var channelSound: String = ""

    /**
     * 重要程度
     */
    var importance = -1

    companion object {

        /**
         * json数组转对象
         */
        @JvmStatic
        fun toArray(jsonArray: String): MutableList<NotificationChannelParam>? {
            return try {
                val list: MutableList<NotificationChannelParam> = mutableListOf()
                val array = JSONArray(jsonArray)
                // Any failure makes the whole call return null rather than a partial list. That
                // includes a string that is not an array, or an element that is not an object,
                // where optJSONObject gives null and the optString call then throws.
                for (i in 0 until array.length()) {
                    val obj = array.optJSONObject(i)
                    val name = NotificationChannelParam().apply {
                        channelId = obj.optString("channel_id")
                        channelName = obj.optString("channel_name")
                        channelSound = obj.optString("sound")
                        // Missing string keys become empty strings, and a missing importance gives
                        // -1, the same as the field default.
                        importance = obj.optInt("importance", -1)
                    }
                    list.add(name)
                }
                list
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    override fun toString(): String {
        return "NotificationChannelParam(channelId='$channelId', channelName='$channelName', channelSound='$channelSound', importance=$importance)"
    }


}
