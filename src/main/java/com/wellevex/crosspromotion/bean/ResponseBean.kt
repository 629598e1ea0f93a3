/*
 * Parses a server reply whose JSON uses single-letter keys into plain fields. code starts at
 * Int.MAX_VALUE, so when the text is not valid JSON, isSuccess returns false.
 */
package com.wellevex.crosspromotion.bean

import org.json.JSONObject

class ResponseBean {
    var api: String = ""
    var code: Int = Int.MAX_VALUE
    var desc: String = ""
    var extra: String = ""
    var data: JSONObject? = null

    fun isSuccess(): Boolean {
        return code == 0
    }

    companion object {
        /**
         * Never throws: on invalid JSON it prints the stack trace and returns the bean with its
         * defaults.
         */
        fun format(jsonStr: String): ResponseBean {
            val bean = ResponseBean()
            try {
                val json = JSONObject(jsonStr)
                bean.api = json.optString("a")
                bean.code = json.optInt("c")
                bean.desc = json.optString("d")
                bean.extra = json.optString("e")
                bean.data = json.optJSONObject("r")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return bean
        }
    }
}
