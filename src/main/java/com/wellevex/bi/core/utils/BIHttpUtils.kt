/*
 * Posts a JSON log payload to a URL and reports the result through the nested Callback. request
 * builds a POST on one shared OkHttp client with 60-second read and write timeouts and enqueues
 * it. The call returns at once, and the callback fires later on an OkHttp worker thread, not on
 * the caller's thread, so callers must not touch UI state from it directly.
 */
package com.wellevex.bi.core.utils

import com.wellevex.network.HttpUtils
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class BIHttpUtils {
    companion object {
        /**
         * Built once per process and reused by every request, so all uploads share one connection
         * pool and one set of timeouts.
         */
        private val client = OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
        private val mediaType = MediaType.parse("application/json; charset=utf-8;")

        @JvmStatic
        fun request(
            url: String,
            jsonLog: String,
            callback: Callback
        ) {
            if (client == null) {
                HttpUtils.postRequest(url, null, jsonLog, 60000, object : HttpUtils.Callback {
                    override fun onSuccess(content: String) {
                        LogUtils.d("日志上报成功")
                        callback.onSuccess()
                    }

                    override fun onFailure(httpStatus: Int, message: String) {
                        LogUtils.d("日志上报失败[$httpStatus, $message]")
                        callback.onFailed(httpStatus, message)
                    }
                }, false)
            } else {
                val request = Request.Builder()
                    .url(url)
                    .post(RequestBody.create(mediaType, jsonLog))
                    .build()
                // enqueue is asynchronous, so request never blocks and never throws for network
                // errors; every outcome arrives through the callback.
                client.newCall(request)
                    .enqueue(object : okhttp3.Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            LogUtils.d("$url 日志上报失败 ${e.message}]")
                            // This path covers connection errors and timeouts. -1 marks that there
                            // is no HTTP status, and the message can be null, which is why
                            // onFailed takes String?.
                            callback.onFailed(-1, e.message)
                        }

                        override fun onResponse(call: Call, response: Response) {
                            // The body is never read, and closing it hands the connection back to
                            // the pool before the status is checked.
                            response.body()?.close()
                            // Only exactly 200 counts as success: a 204 or 201 goes to onFailed
                            // with that code.
                            if (response.code() == 200) {
                                LogUtils.d("$url 日志上报成功")
                                callback.onSuccess()
                            } else {
                                LogUtils.d("$url 日志上报失败[${response.code()}, ${response.message()}]")
                                callback.onFailed(response.code(), response.message())
                            }
                        }
                    })
            }
        }
    }

    /**
     * 上报回调接口
     */
    interface Callback {
        fun onSuccess()
        /**
         * code is an HTTP status, or -1 for a transport failure.
         */
        fun onFailed(code: Int, msg: String?)
    }
}
