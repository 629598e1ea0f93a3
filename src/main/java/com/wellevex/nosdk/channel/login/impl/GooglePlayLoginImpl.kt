/*
 * Gates Google login behind GameConfig.isEnableGoogleLogin and a usable host, and forwards
 * LoginChannel calls to a CredentialLoginImpl when one was built. When the switch is off or a null
 * fragment is given, no delegate exists: login then fails with 10003, logout and getUserInfo do
 * nothing, and needsLogin returns false.
 */
package com.wellevex.nosdk.channel.login.impl

import android.app.Activity
import android.app.Fragment
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.channel.login.LoginChannel
import com.wellevex.nosdk.config.GameConfig

/**
 * Google Play 登录渠道实现类
 * 这是一个中转实现类，转发给 CredentialLoginImpl
 */

class GooglePlayLoginImpl : LoginChannel {

    constructor(fragment: Fragment?) {
        if (!GameConfig.isEnableGoogleLogin) {
            LogUtils.d("Disable google login")
            return
        }
        if (null == fragment) {
            LogUtils.d("GooglePlayLoginImpl constructor, fragment is null.")
            return
        }
        loginDelegate = CredentialLoginImpl(fragment)
    }

    constructor(activity: Activity) {
        if (!GameConfig.isEnableGoogleLogin) {
            LogUtils.d("Disable google login")
            return
        }
        loginDelegate = CredentialLoginImpl(activity)
    }

    /**
     * The constructors assign this field, and with no primary constructor its null initializer
     * runs before each constructor body, so it does not overwrite that assignment.
     */
    private var loginDelegate: LoginChannel? = null

    override fun login(listener: LoginChannel.LoginListener?) {
        // The switch is checked again on every call, so login fails with 10003 whenever it is off,
        // even if a delegate was built earlier.
        if (!GameConfig.isEnableGoogleLogin) {
            LogUtils.d("Disable google login, ignore call login")
            listener?.onLoginFailed(ChannelType.LOGIN_GOOGLE_PLAY, 10003, "Disable the google login.")
            return
        }
        // With no delegate, the listener is told that login failed.
        loginDelegate?.run {
            login(listener)
        } ?: listener?.onLoginFailed(ChannelType.LOGIN_GOOGLE_PLAY, 10003, "Google login is unavailable.")
    }

    override fun logout(listener: LoginChannel.LogoutCallback?) {
        loginDelegate?.run {
            logout(listener)
        }
    }

    override fun needsLogin(): Boolean {
        return loginDelegate?.needsLogin() ?: false
    }

    override fun getUserInfo(callback: LoginChannel.UserInfoCallback) {
        loginDelegate?.run {
            getUserInfo(callback)
        }
    }
}
