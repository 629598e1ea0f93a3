/*
 * Uploads a byte array for the signed-in user in two steps. It first asks the server for a put URL
 * and a download URL that match filePattern, then sends the bytes to the put URL with an HTTP PUT.
 * Each step logs a "file_upload" analytics event with a step name. Apart from the no-user failure,
 * the callback is invoked from the IO coroutine or from the HttpUtils callback, not on the
 * caller's thread.
 */
package com.wellevex.nosdk.share.aws

import com.wellevex.common.utils.LogUtils
import com.wellevex.network.HttpUtils
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.EventParams
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.net.SuspendNetApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object FileUploader {

    /**
     * Returns at once, and the result arrives only through callback. A null callback still runs
     * the upload, but its outcome is then discarded.
     */
    @JvmStatic
    fun uploadFile(fileData: ByteArray, fileContentType: String, filePattern: String,
                   callback: OnSdkCallback<String>?) {
        val eventParamsFactory = EventParams
        BiReporter.logSdkEventDefault("file_upload",
            eventParamsFactory.stepParams("call_upload"))
        val userInfo = AppDataStore.getInstance().getCurrentUser()
        // Checked before launching, so no network work starts without a token. This failure is
        // reported synchronously with code 10011.
        if (userInfo == null) {
            BiReporter.logSdkEventDefault("file_upload",
                eventParamsFactory.stepResultParams("get_url_fail",
                    10011, "Login first."))
            callback?.onFailed(10011, "Login first.")
            return
        }

        // Fetch an upload URL from the server, then PUT the file data to it.
        GlobalScope.launch(Dispatchers.IO) {
            // The user's token authenticates the request, and the result's data is expected to
            // carry putURL and downloadURL.
            val result = SuspendNetApi.listFiles(userInfo.token, filePattern)
            if (!result.isSuccess) {
                BiReporter.logSdkEventDefault("file_upload",
                    eventParamsFactory.stepResultParams("get_url_fail",
                        result.code, result.message))
                callback?.onFailed(result.code, result.message)
                return@launch
            }

            val putUrl = result.data?.getString("putURL")
            // A missing downloadURL is not treated as an error, so success then hands the callback
            // an empty string.
            val downloadUrl = result.data?.getString("downloadURL") ?: ""
            // Both a null data object and an empty or whitespace URL end up here and are reported
            // as 10003.
            if (putUrl.isNullOrBlank()) {
                BiReporter.logSdkEventDefault("file_upload",
                    eventParamsFactory.stepResultParams("get_url_fail",
                        10003, "The upload URL is blank."))
                callback?.onFailed(10003,
                    "The upload URL is blank.")
            } else {
                BiReporter.logSdkEventDefault("file_upload",
                    eventParamsFactory.stepParams("get_url_success"))
                LogUtils.d("The upload file url: $putUrl")
                val headMap: MutableMap<String, String> = HashMap()
                // Content-Type is the only header sent with the PUT.
                headMap["Content-Type"] = fileContentType
                HttpUtils.putRequest(putUrl, headMap, fileData, object : HttpUtils.Callback {
                    override fun onFailure(httpStatus: Int, msg: String?) {
                        val errorTips = "Upload file failed: httpStatus = $httpStatus, msg = $msg"
                        BiReporter.logSdkEventDefault("file_upload",
                            eventParamsFactory.stepResultParams("upload_fail",
                                10006, errorTips))
                        LogUtils.d(errorTips)
                        // Every PUT failure maps to 10006, and the HTTP status and message survive
                        // only inside the text.
                        callback?.onFailed(10006, errorTips)
                    }

                    override fun onSuccess(result: String?) {
                        LogUtils.d("Upload file success: $result")
                        BiReporter.logSdkEventDefault("file_upload",
                            eventParamsFactory.stepParams("upload_success"))
                        // The caller receives the download URL, while the PUT response body is
                        // only logged.
                        callback?.onSuccess(downloadUrl)
                    }
                })
            }
        }
    }

}
