/*
 * Turns a raw JSON response body into an ApiResponse by mapping the short keys "a", "c", "d", "e",
 * "t" and "r" onto its fields. The "r" payload is parsed only when the code is 0. For paths listed
 * in encryptedPaths, that payload is first unscrambled and AES-decrypted with the game key.
 * Malformed outer JSON makes parse return null, while a bad "r" payload only leaves data null.
 */
package com.wellevex.nosdk.net

import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.SecurityUtils
import com.wellevex.nosdk.config.GameConfig
import org.json.JSONException
import org.json.JSONObject

object ApiResponseParser {
    /**
     * Matched exactly against the response's "a" value, so a value with a leading slash or a full
     * URL would not match.
     */
    private val encryptedPaths = setOf(
        "deeplink/url/match",
        "deeplink/url/info"
    )

    /**
     * Get API request result.
     *
     * @param content API request response content.
     * @return API request result, or null if the content is blank or not valid JSON.
     */
    @JvmStatic
    fun parse(content: String?): ApiResponse? {
        if (content.isNullOrBlank()) {
            return null
        }
        val apiResult = ApiResponse()
        try {
            val json = JSONObject(content)
            apiResult.path = json.optString("a")
            // A missing or non-numeric "c" keeps the default -1, so isSuccess stays false and no
            // data is parsed.
            apiResult.code = json.optInt("c", apiResult.code)
            apiResult.message = json.optString("d")
            apiResult.sign = json.optString("e")
            // A missing "t" falls back to the device clock.
            apiResult.serverTime = json.optLong("t", System.currentTimeMillis())
            LogUtils.d("serverTime = ${apiResult.serverTime}")
            // An absent or JSON-null "r" comes back as the string "null", which the check below
            // uses to skip data parsing.
            val data = json.optString("r", "null")
            if (apiResult.isSuccess && data != "null") {
                val isEncryptedPath = apiResult.path
                    ?.let { encryptedPaths.contains(it) } == true
                val decodedData: JSONObject? = if (isEncryptedPath) {
                    LogUtils.d("Api request success: ${apiResult.path}, need to decode data.")
                    try {
                        val key = GameConfig.gameKey.toByteArray(Charsets.UTF_8)
                        // The steps run in this order: head/tail exchange with 8, then Base64
                        // decode, then AES decryption keyed by the UTF-8 bytes of
                        // GameConfig.gameKey.
                        val decodeData = SecurityUtils.getAES128Decode(
                            key, SecurityUtils.safeBase64DecodeToBytes(
                                SecurityUtils.exchangeStringHeadTailChar(8, data)
                            )
                        )
                        LogUtils.d("Decode data: $decodeData")
                        JSONObject(decodeData)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    try {
                        JSONObject(data)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                        
                    }
                }
                apiResult.data = decodedData
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }
        return apiResult
    }
    
}
