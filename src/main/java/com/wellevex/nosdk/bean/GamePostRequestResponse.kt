/*
 * Holds the result of a request: the HTTP status and body, plus an app-level code. Until they are
 * set, success is false and code is ERROR (10000); SUCCESS is 20000.
 */
package com.wellevex.nosdk.bean

class GamePostRequestResponse {
    companion object {
        const val SUCCESS = 20000

        //错误码
        const val ERROR = 10000
        const val NET_ERROR = 10011
        const val PARAM_ERROR = 10012
    }

    /**
     * HTTP返回的状态
     */
    var httpCode = 0

    /**
     * 是否完成
     */
    var success = false

    /**
     * 返回码
     */
    var code = ERROR

    /**
     * 错误时，错误消息
     */
    var msg = ""

    var url = ""

    var extra: String? = ""

    /**
     * HTTP返回的内容
     */
    var content: String? = ""
}
