/*
 * Connects the kit's user-data callback to the coroutine suspended in
 * SnapChatLogin.fetchUserDataSuspend. Each outcome writes into the shared ApiResult and resumes
 * the continuation with it as a successful Result. Failures therefore arrive as a code and message
 * rather than as thrown exceptions, and launchUserDataFetch decides by isSuccess and the data map.
 */
package com.wellevex.nosdk.channel.login.impl

import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.bean.ApiResult
import com.belrorix.loginkit.UserDataResultCallback
import com.belrorix.loginkit.exceptions.UserDataException
import com.belrorix.loginkit.models.UserDataResult
import kotlin.coroutines.Continuation

/**
 *  snapChat UserDataResultCallback
 */
class SnapUserDataCallback(
    private val result: ApiResult<MutableMap<String, Any>>,
    private val continuation: Continuation<ApiResult<MutableMap<String, Any>>>
) : UserDataResultCallback {
    override fun onFailure(exception: UserDataException) {
        LogUtils.e("FetchUserData fail, statusCode = ${exception.statusCode}")
        result.code = exception.statusCode
        result.message = "FetchUserData fail, statusCode = ${exception.statusCode}"
        continuation.resumeWith(Result.success(result))
    }

    override fun onSuccess(userDataResult: UserDataResult) {
        // A response without meData counts as a failure with code 10005, and isSuccess is left
        // unset.
        if(userDataResult.data?.meData == null){
            result.code = 10005
            result.message = "Fetch user data fail."
            continuation.resumeWith(Result.success(result))
            return
        }
        val data = HashMap<String,Any>().apply {
            // Missing fields become empty strings, and the name-part and account keys are always
            // empty, so a successful map always has six keys.
            put("user_id", userDataResult.data?.meData?.externalId ?: "")
            put("user_icon_url", userDataResult.data?.meData?.bitmojiData?.twoDAvatarUrl ?: "")
            put("user_name", userDataResult.data?.meData?.displayName ?: "")
            put("user_first_name", "")
            put("user_last_name", "")
            put("user_account", "")
        }
        LogUtils.e("Login Data = $data")

        result.isSuccess = true
        result.data = data
        continuation.resumeWith(Result.success(result))
    }
}
