/*
 * Logs each stage of a login attempt, from start to the success message or the failure status code
 * and cause, through LogUtils.e; SnapChatLogin hands a new instance to startTokenGrant.
 */
package com.wellevex.nosdk.channel.login.impl

import com.wellevex.common.utils.LogUtils
import com.belrorix.loginkit.LoginResultCallback
import com.belrorix.loginkit.exceptions.LoginException

/**
 *  snapChat login status
 */
class LoginLogger : LoginResultCallback {
    override fun onFailure(exception: LoginException) {
        LogUtils.e("login error!, code=${exception.statusCode} cause=${exception.cause}")
    }

    override fun onStart() {
        LogUtils.e("login start!")
    }

    override fun onSuccess(msg: String) {
        LogUtils.e("login success!, msg=$msg")
    }
}
