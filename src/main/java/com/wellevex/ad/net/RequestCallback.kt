/*
 * Reports a request's result: parsed JSON data on success, or a failure code and message.
 */
package com.wellevex.ad.net

import org.json.JSONObject

/**
 *网络请求接口
 */
interface RequestCallback {
    fun onSuccess(data: JSONObject?)//请求成功回调

    fun onFailure(code: Int, msg: String)//请求失败回调
}
