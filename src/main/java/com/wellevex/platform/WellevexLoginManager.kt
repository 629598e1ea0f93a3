/*
 * Starts login through LoginDelegateActivity with request code 1001 and turns that activity's
 * result into LoginCallback calls. setLoginCallback must be called before login, and the host must
 * forward its onActivityResult here, or no callback fires. The captcha, BI listener and age info
 * setters only pass values on to shared singletons.
 */
package com.wellevex.platform

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import com.wellevex.platform.bean.AgeInfo
import com.wellevex.platform.bean.WellevexUser
import com.wellevex.platform.bi.BiEventReporter
import com.wellevex.platform.bi.WellevexBILogEventListener
import com.wellevex.platform.data.cache.UserCache
import com.wellevex.platform.util.CaptchaVerifier
import com.wellevex.platform.view.activity.LoginDelegateActivity

class WellevexLoginManager(private val context: Context) {

    private var loginCallback: LoginCallback? = null

    init {
        // The cache gets the application context, not the context passed in, which may be an
        // Activity.
        UserCache.getInstance().init(context.applicationContext)
    }

    /**
     * 是否启用图形验证码
     */
    fun enableCaptcha(enable: Boolean) {
        CaptchaVerifier.setCaptchaEnabled(enable)
    }

    /**
     * 从 Activity 启动
     */
    fun login(activity: Activity) {
        // This only checks that a callback was set; the outcome arrives later through
        // onActivityResult.
        loginCallback ?: throw IllegalArgumentException("LoginCallback must not be null.")
        val intent = Intent(activity, LoginDelegateActivity::class.java)
        // The request code 1001 must match the one checked in onActivityResult.
        activity.startActivityForResult(intent, 1001)
    }

    /**
     * 从 Fragment 启动
     */
    fun login(fragment: Fragment) {
        loginCallback ?: throw IllegalArgumentException("LoginCallback must not be null.")
        val intent = Intent(fragment.activity, LoginDelegateActivity::class.java)
        fragment.startActivityForResult(intent, 1001)
    }

    /**
     * 处理登录页面返回的结果，并通知 [LoginCallback]
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with other request codes are ignored, so a host can forward all of its results
        // here.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                // A null data Intent or a missing "user" extra gives a null user, which is still
                // reported as success.
                val user = data?.getSerializableExtra("user") as WellevexUser?
                loginCallback?.onSuccess(user)
            } else {
                // Any result other than RESULT_OK, including the delegate's RESULT_CANCELED, is
                // reported with this fixed message.
                loginCallback?.onFailure("login cancel")
            }
        }
    }

    /**
     * 设置 BI 监听
     */
    fun setBILogEventListener(logEventListener: WellevexBILogEventListener) {
        BiEventReporter.getInstance().setListener(logEventListener)
    }

    fun setLoginCallback(loginCallback: LoginCallback) {
        this.loginCallback = loginCallback
    }

    /**
     * 缓存用户的年龄信息
     */
    fun setUserAgeInfo(ageInfo: AgeInfo) {
        UserCache.getInstance().setAgeInfo(ageInfo)
    }

}
