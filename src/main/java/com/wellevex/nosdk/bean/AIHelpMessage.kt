/*
 * Wraps a push type and an optional string map, which toJson turns into one JSON string.
 */
package com.wellevex.nosdk.bean

import org.json.JSONObject

class AIHelpMessage(val pushType: Int, val data: MutableMap<String, String>?) {

    companion object {
        const val TYPE_INAPP = 0
        const val TYPE_LAUNCH = 1
    }

    fun toJson(): String {
        // omni_push_type is put after the data entries, so it overwrites any entry of that name in
        // data.
        val json = if (data == null) JSONObject() else JSONObject(data as Map<*, *>?)
        json.put("omni_push_type", pushType)
        return json.toString()
    }
}
