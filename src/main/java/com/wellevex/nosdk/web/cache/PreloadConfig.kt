/*
 * Parses a preload config JSON string into fields when constructed and can serialize back to JSON.
 * The init block fills the fields from the string, and any parse error leaves the defaults: empty
 * strings, protocolVersion "1" and a null resourceFilesJson. oldVersion is the only field toJson
 * writes over the original string, so it can be changed and persisted while every other key is
 * kept.
 */
package com.wellevex.nosdk.web.cache

import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.SecurityUtils
import org.json.JSONObject

/**
 *  desc   : 网页预加载配置
 */
class PreloadConfig(val configUrl: String, private val jsonStr: String?) {
    var name:               String = ""
    var version:            String = ""
    var oldVersion:         String = ""
    var webUrl:             String = ""
    var md5WebUrl:          String = ""
    var resourceUrl:        String = ""
    var protocolVersion:    String = "1"
    var resourceFilesJson: JSONObject? = null

    /**
     * A null jsonStr skips parsing. A blank or malformed one throws inside the try, so all fields
     * keep their defaults.
     */
    init {
        try {
            if (jsonStr != null) {
                val obj = JSONObject(jsonStr)
                name            = obj.optString("name")
                webUrl          = obj.optString("web_url")
                version         = obj.optString("version")
                resourceUrl     = obj.optString("resource")
                // the md5 is computed from the url without its query part
                val curUrl: String = if (this.webUrl.indexOf("?") != -1) {
                    val end = this.webUrl.indexOf("?")
                    val newUrl = this.webUrl.substring(0, end)
                    LogUtils.d("The md5 Url = $newUrl")
                    newUrl
                } else {
                    LogUtils.d("The md5 Url = ${this.webUrl}")
                    this.webUrl
                }
                md5WebUrl = SecurityUtils.MD5(curUrl)

                // A missing protocolVersion defaults to "1".
                protocolVersion = obj.optString("protocolVersion", "1")
                resourceFilesJson = obj.optJSONObject("resource_files")
                // When old_version is absent it defaults to the parsed version, so both start out
                // equal.
                oldVersion = obj.optString("old_version", version)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With a non-blank source string, the original JSON is re-parsed and only old_version is
     * replaced, keeping every other key unchanged. Otherwise an object is built from the current
     * fields. Any error returns null.
     */
    fun toJson(): String? {
        return try {
            val obj = if (jsonStr.isNullOrBlank()) {
                JSONObject().apply {
                    put("version", version)
                    put("name", name)
                    put("web_url", webUrl)
                    put("resource", resourceUrl)
                    put("protocolVersion", protocolVersion)
                    // In org.json, putting a null value removes the key, so resource_files is
                    // omitted when resourceFilesJson is null.
                    put("resource_files", resourceFilesJson)
                }
            } else JSONObject(jsonStr)
            obj.put("old_version", oldVersion)
            obj.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
