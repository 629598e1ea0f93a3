/*
 * Keeps a single login callback in a process-wide object so the login page can report results;
 * success also caches the user's account.
 */
package com.wellevex.platform

import com.wellevex.platform.bean.WellevexUser
import com.wellevex.platform.data.cache.UserCache

/**
 * 로그인 콜백을 임시로 보관하는 매개체
 */
object LoginCallbackHolder {

    private var loginCallback: LoginCallback? = null

    fun setLoginCallback(loginCallback: LoginCallback?) {
        this.loginCallback = loginCallback
    }

    fun notifySuccess(user: WellevexUser?) {
        loginCallback?.onSuccess(user)
        // This runs even when no callback is registered, so the account is cached either way.
        UserCache.getInstance().setUserAccount(user?.jvUserAccount)
    }

    fun notifyFailure(msg: String) {
        loginCallback?.onFailure(msg)
    }

}
