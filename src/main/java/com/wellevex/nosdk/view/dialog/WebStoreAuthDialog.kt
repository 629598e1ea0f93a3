/*
 * Shows a fullscreen consent dialog that asks the user to authorize store login. The login button
 * requests a web auth token for the current user through SdkApi.queryAuthToken with the
 * "storeAuth" scene. If the response carries a non-blank webAuthToken, the dialog closes and
 * passes the token to authLoginCallback. Any other outcome shows a network-error toast and keeps
 * the dialog open. authInProgress blocks repeated taps while a request is outstanding and is
 * cleared on every response. Cancel closes the dialog and runs cancelCallback. The body text gets
 * clickable links for the EULA and privacy labels, and the window is sized to fill the screen over
 * a translucent black background.
 */
package com.wellevex.nosdk.view.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.WindowManager
import android.widget.TextView

import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.ToastUtils
import com.wellevex.common.utils.WindowUtils
import com.wellevex.nosdk.R
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.EventParams
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.net.SdkApi

import org.json.JSONObject

import kotlin.math.roundToInt

class WebStoreAuthDialog(
    activity: Activity,
    private val titleName: String?,
    private val authLoginCallback: (String) -> Unit,
    private val cancelCallback: () -> Unit
) : BaseDialog(activity, R.style.NosdkFullscreenDialog) {

    private var loadingDialog: LoadingDialog? = null
    /**
     * True from the moment a request is sent until its success or failure callback runs.
     */
    private var authInProgress: Boolean = false

    init {
        enableHideSystemUI = true
        setCancelable(false)
    }

    /**
     * Clearing the reference makes the next showProgress build a fresh LoadingDialog.
     */
    private fun hideProgress() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    private fun showProgress() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(mActivity)
            loadingDialog?.setCancelable(false)
        }
        loadingDialog?.show()
    }

    private fun requestAuthToken() {
        if (authInProgress) {
            LogUtils.d("Ignore click auth, is getting auth token.")
            return
        }
        val user = AppDataStore.getInstance().currentUser
        // With no user, no request is sent and authInProgress stays false, so the button can be
        // tapped again.
        if (user == null) {
            ToastUtils.showToast(mActivity, getString(R.string.n_sdk_network_error))
            LogUtils.d("request auth token failed, the user not login.")
            return
        }
        // "agree_auth" is logged only once a user exists and no request is pending.
        BiReporter.logSdkEventNoParams("agree_auth")
        authInProgress = true
        showProgress()
        BiReporter.logSdkEventNoParams("apply_authtoken")
        SdkApi.queryAuthToken(user, "storeAuth", object : SdkApi.ApiCallback {
            override fun onSuccess2(jsonData: JSONObject?) {
                BiReporter.logSdkEventNoParams("apply_authtoken_suc")
                hideProgress()
                val authToken = jsonData?.optString("webAuthToken")
                // On a valid token, the dialog is dismissed before the callback receives the
                // token. The flag is reset on both branches so the button works again.
                if (!authToken.isNullOrBlank()) {
                    dismiss()
                    authInProgress = false
                    authLoginCallback(authToken)
                } else {
                    authInProgress = false
                    LogUtils.d("Request success, but the auth token is null or blank.")
                    ToastUtils.showToast(mActivity, getString(R.string.n_sdk_network_error))
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                BiReporter.logSdkEventDefault(
                    "apply_authtoken_fail",
                    EventParams.factory.resultParams(code, msg)
                )
                hideProgress()
                authInProgress = false
                ToastUtils.showToast(mActivity, getString(R.string.n_sdk_network_error))
            }
        })
    }

    private fun initView() {
        val titleView = findViewById<TextView>(R.id.tv_title)
        // The "Publisher" placeholder in the title is replaced by a non-blank titleName using a
        // case-sensitive match.
        if (!titleName.isNullOrBlank()) {
            titleView.text =
                getString(R.string.n_sdk_web_store_dialog_title).replace("Publisher", titleName, false)
        } else {
            titleView.text = getString(R.string.n_sdk_web_store_dialog_title)
        }
        val loginView = findViewById<TextView>(R.id.tv_login)
        loginView.text = getString(R.string.n_sdk_web_store_dialog_login_button)
        loginView.setOnClickListener { requestAuthToken() }
        val contentView = findViewById<TextView>(R.id.tv_content)
        val content = getString(R.string.n_sdk_web_store_dialog_content)
        val eula = "<a href='https://store.publisher.example/protocol?article=eula'>${getString(R.string.n_sdk_web_store_eula)}</a>"
        val privacy = "<a href='https://store.publisher.example/protocol?article=privacypolicy'>${getString(R.string.n_sdk_web_store_privacy)}</a>"
        // Every occurrence of each label in the content is wrapped in an anchor. If a label's text
        // does not appear in the content, that link is not added. LinkMovementMethod below makes
        // the anchors clickable.
        val formatContent = content
            .replace(getString(R.string.n_sdk_web_store_eula), eula, false)
            .replace(getString(R.string.n_sdk_web_store_privacy), privacy, false)
        contentView.text = Html.fromHtml(formatContent)
        contentView.movementMethod = LinkMovementMethod.getInstance()
        val cancelView = findViewById<TextView>(R.id.tv_cancel)
        cancelView.text = getString(R.string.n_sdk_cancel)
        cancelView.setOnClickListener {
            dismiss()
            cancelCallback()
        }
    }

    private fun initWindow() {
        val layoutParams = window?.attributes
        // MATCH_PARENT in both dimensions makes the dialog window cover the screen.
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = layoutParams
        //全屏dialog设置半透明灰色的背景
        val colorDrawable = ColorDrawable(Color.BLACK)
        // 0.6 × 255 = 153, so the background is black at alpha 153 out of 255.
        colorDrawable.alpha = (0.6 * 255).roundToInt()
        window?.setBackgroundDrawable(colorDrawable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.n_sdk_dialog_web_store_auth)
        // Window setup and view setup come after setContentView, and hiding the system UI comes
        // last.
        initWindow()
        initView()
        WindowUtils.hideSystemUI(window)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Only gaining focus is forwarded to the activity, as true; losing focus is not passed on.
        if (hasFocus) {
            mActivity.onWindowFocusChanged(true)
        }
    }
}
