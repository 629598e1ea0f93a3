/*
 * Holds the source app package and extra data, which toJson writes out as a JSON string under the
 * keys fromApp and extra.
 */
package com.wellevex.nosdk.bean

import org.json.JSONException
import org.json.JSONObject

class OpenAppData {
    var fromAppPkg = ""
    var extraData = ""

    @Throws(JSONException::class)
    fun toJson(): String {
        val jsonObject = JSONObject()
        jsonObject.put("fromApp", fromAppPkg)
        jsonObject.put("extra", extraData)
        return jsonObject.toString()
    }
}
