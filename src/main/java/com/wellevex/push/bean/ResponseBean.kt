/*
 * Parses a response string whose single-letter keys a, c, d, e and r map to api, code, desc, extra
 * and data. isSuccess is true only when code is 0.
 */
package com.wellevex.push.bean

import org.json.JSONObject

/**
 * 返回内容
 */
class ResponseBean {

    /**
     * 请求事件
     */
    var api = ""

    /**
     * 状态码
     */
    var code = Int.MAX_VALUE

    /**
     * 描述
     */
    var desc = ""

    /**
     * 内容
     */
    var data: JSONObject? = null

    /**
     * 扩展信息
     */
    var extra = ""

    /**
     * 是否成功
     */
    val isSuccess: Boolean
        get() = code == 0

    companion object {

        /**
         * 将字符串转为ResponseBean
         */
        fun format(jsonStr: String): ResponseBean {
            // Unparseable input is caught and the bean keeps its defaults, so code stays
            // Int.MAX_VALUE and isSuccess is false. A parsed object without "c" gets 0 from
            // optInt.
            val bean = ResponseBean()
            try {
                val jsonObject = JSONObject(jsonStr)
                bean.api = jsonObject.optString("a")
                bean.code = jsonObject.optInt("c")
                bean.desc = jsonObject.optString("d")
                bean.extra = jsonObject.optString("e")
                bean.data = jsonObject.optJSONObject("r")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return bean
        }
    }
}
