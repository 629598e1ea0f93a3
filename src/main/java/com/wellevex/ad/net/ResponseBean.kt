/*
 * Parses a response envelope whose short keys a, c, d, e and r become the api name, code,
 * description, extra text and payload; data is filled only when the code is zero, and the
 * startupConfig api's payload is decrypted first. Every parse failure is printed and swallowed, so
 * callers always get a bean back and must check both isSuccess and data for null.
 */
package com.wellevex.ad.net

import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.SecurityUtils
import com.wellevex.nosdk.config.GameConfig
import org.json.JSONObject

internal class ResponseBean {

    var api = ""//接口名
    /**
     * Starts at Int.MAX_VALUE so that a body which is not valid JSON yields a bean whose isSuccess
     * is false.
     */
    var code = Int.MAX_VALUE//接口状态码
    var desc = ""//接口描述
    var data: JSONObject? = null//接口返回的数据
    var extra: String = ""

    fun isSuccess(): Boolean {
        return code == 0
    }

    companion object {

        /**
         * Matched exactly against the "a" field: a listed api's "r" payload is encrypted, and any
         * other api's payload is parsed as plain JSON.
         */
        private val needDecodeApis = setOf(
            "access/ads/startupConfig",
        )

        fun format(jsonStr: String): ResponseBean {
            val beanParse = ResponseBean()
            try {
                val response = JSONObject(jsonStr)
                beanParse.api = response.optString("a")
                // optInt returns 0 when "c" is absent or not numeric, so a response that carries
                // no code is treated as a success.
                beanParse.code = response.optInt("c")
                beanParse.desc = response.optString("d")
                beanParse.extra = response.optString("e")
                val responseData = response.optString("r")
                //接口调用成功，返回了解密后的数据进行解析
                if (beanParse.isSuccess()) {//成功
                    //判断是否要是解密，要的话进行解密，不需要直接取数据
                    if (needDecodeApis.contains(beanParse.api)) {
                        LogUtils.d("Api request success: ${beanParse.api}, need to decode data.")
                        var decodedData: JSONObject? = null
                        try {
                            // Unwraps the payload layer by layer: the head/tail character exchange
                            // with 8, then Base64 decoding, then AES-128 decoding keyed by the
                            // game key bytes, then JSON parsing. If any step throws, data stays
                            // null.
                            decodedData =
                                SecurityUtils.getAES128Decode(
                                    GameConfig.gameKey.toByteArray(),
                                    SecurityUtils.safeBase64DecodeToBytes(
                                        SecurityUtils.exchangeStringHeadTailChar(
                                            8,
                                            responseData
                                        )
                                    )
                                ).let {
                                    LogUtils.d("Decode data: $it")
                                    JSONObject(it)
                                }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        beanParse.data = decodedData
                    } else {
                        var decodedData: JSONObject? = null
                        try {
                            decodedData = JSONObject(responseData)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        beanParse.data = decodedData
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return beanParse
        }
    }
}
