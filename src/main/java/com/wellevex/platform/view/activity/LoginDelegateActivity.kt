/*
 * Sits between WellevexLoginManager and the login page. It registers itself with
 * LoginCallbackHolder, opens WellevexLoginActivity, and turns the reported outcome into setResult
 * followed by finish.
 */
package com.wellevex.platform.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.wellevex.platform.LoginCallback
import com.wellevex.platform.LoginCallbackHolder
import com.wellevex.platform.bean.WellevexUser

/**
 * 中转 Activity：启动登录页面，并通过 setResult 把登录结果交给 onActivityResult
 */
class LoginDelegateActivity : Activity(), LoginCallback {

    /**
     * 在跳转登录之前，设置回调接口，供登录页面回调
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoginCallbackHolder.setLoginCallback(this)
        startActivity(Intent(this, WellevexLoginActivity::class.java))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the registration so the holder does not keep a finished Activity; later notify
        // calls then reach no callback.
        LoginCallbackHolder.setLoginCallback(null)
    }

    override fun onFailure(msg: String) {
        // The failure message is dropped; the manager reports a fixed cancel message instead.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onSuccess(user: WellevexUser?) {
        val intent = Intent()
        // The "user" key must match the one read in WellevexLoginManager.onActivityResult.
        intent.putExtra("user", user)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
