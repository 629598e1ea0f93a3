/*
 * Full-screen consent dialog that shows EULA and privacy links built from a PopBoxBean and reports
 * the user's choice. The bean must be set before show(), because the first show() runs onCreate.
 * onCreate picks the layout by subType and lets initView wire the buttons, link text, GDPR or ESRB
 * extras and the optional mail opt-in. Agree slides the container out, dismisses the dialog and
 * passes the bean to the agree listener. Reject runs the reject callback and leaves the dialog
 * open, and one shared doingClickButton flag keeps the buttons from acting twice while a click is
 * being handled.
 */
package com.wellevex.nosdk.view.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.wellevex.common.utils.AppUtils
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.WindowUtils
import com.wellevex.nosdk.R
import com.wellevex.nosdk.bean.GameLanguage
import com.wellevex.nosdk.bean.PopBoxBean
import com.wellevex.nosdk.callback.OnAgreePrivacyListener
import com.wellevex.nosdk.config.GameConfig
import java.util.Locale
import kotlin.math.roundToInt

class PrivacyDialog(activity: Activity) : BaseDialog(activity, R.style.NosdkPrivacyDialog) {

    private var mListener: OnAgreePrivacyListener? = null
    private var mPopBoxBean: PopBoxBean? = null
    private var mContainer: ViewGroup? = null
    /**
     * Guards all three buttons; it is set on click and cleared after the exit animation for agree,
     * or 500 ms later for reject.
     */
    private var doingClickButton = false
    /**
     * Run on reject; the dialog itself stays showing.
     */
    private var onRejectCallback: Runnable? = null

    init {
        enableHideSystemUI = true
    }

    /**
     * Dismissal and the agree callback wait for the exit animation to end, so the listener fires
     * only after the slide-out, and the click guard is cleared last.
     */
    private fun dispatchDismiss() {
        val anim = AnimationUtils.loadAnimation(context, R.anim.n_sdk_out_bottom)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                dismiss()
                mListener?.onAgree(mPopBoxBean)
                doingClickButton = false
            }
        })
        mContainer?.startAnimation(anim)
    }

    /**
     * Resolves the ESRB page language and returns an asset URL for the WebView. With SYSTEM, the
     * device language is mapped: for example, "es" gives SPANISH and agreement_esrp_spanish.html.
     * An unmatched language stays SYSTEM and falls to the default file, and any other configured
     * language is used as is.
     */
    private fun getESRBHtmlFilePath(): String {
        val gameLanguage = if (GameConfig.gameLanguage == GameLanguage.SYSTEM) {
            val language = Locale.getDefault().language
            when {
                language == Locale.FRANCE.language || language == Locale.FRENCH.language || language == Locale.CANADA_FRENCH.language -> {
                    GameLanguage.FRENCH
                }
                (language == Locale.GERMAN.language || language == Locale.GERMANY.language) -> {
                    GameLanguage.GERMAN
                }
                (language == Locale.JAPAN.language || language == Locale.JAPANESE.language) -> {
                    GameLanguage.JAPANESE
                }
                (language == "pt") -> {
                    GameLanguage.PORTUGUESE
                }
                (language == "es") -> {
                    GameLanguage.SPANISH
                }
                (language == "ko") -> {
                    GameLanguage.KOREA
                }
                else -> {
                    GameConfig.gameLanguage
                }
            }
        } else {
            GameConfig.gameLanguage
        }
        val fileName = when (gameLanguage) {
            GameLanguage.FRENCH -> "agreement_esrp_frence.html"
            GameLanguage.GERMAN -> "agreement_esrp_german.html"
            GameLanguage.JAPANESE -> "agreement_esrp_japanese.html"
            GameLanguage.PORTUGUESE -> "agreement_esrp_portuguse.html"
            GameLanguage.SPANISH -> "agreement_esrp_spanish.html"
            GameLanguage.KOREA -> "agreement_esrp_korea.html"
            else -> "agreement_esrp.html"
        }
        return "file:///android_asset/web/ESRP/$fileName"
    }

    private fun initView() {
        mContainer = findViewById(R.id.linear_container)
        // A switch of 1 shows separate agree and reject buttons with a divider and hides the
        // single agree button; any other value, or a null bean, wires only the single agree
        // button.
        if (mPopBoxBean?.showRejectButtonSwitch == 1) {
            findViewById<TextView>(R.id.btn_agree).let {
                it.visibility = View.VISIBLE
                it.text = getString(R.string.n_sdk_agree)
                it.setOnClickListener {
                    if (doingClickButton) {
                        LogUtils.d("ignore click agree")
                        return@setOnClickListener
                    } else {
                        LogUtils.d("click agree")
                    }
                    doingClickButton = true
                    dispatchDismiss()
                }
            }

            findViewById<TextView>(R.id.btn_reject).let {
                it.visibility = View.VISIBLE
                it.text = getString(R.string.n_sdk_reject)
                it.setOnClickListener {
                    if (doingClickButton) {
                        LogUtils.d("ignore click reject")
                        return@setOnClickListener
                    } else {
                        LogUtils.d("click reject")
                    }
                    doingClickButton = true
                    // Reject does not dismiss; the guard reopens after 500 ms so reject can be
                    // tapped again.
                    onRejectCallback?.run()
                    // 500ms防抖, 避免多次点击
                    it.postDelayed({
                        doingClickButton = false
                    }, 500)
                }
            }

            findViewById<View>(R.id.split_line).visibility = View.VISIBLE
            findViewById<View>(R.id.btn_agree_2).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.btn_agree_2).let {
                it.text = getString(R.string.n_sdk_agree)
                it.setOnClickListener {
                    if (doingClickButton) {
                        LogUtils.d("ignore click agree")
                        return@setOnClickListener
                    } else {
                        LogUtils.d("click agree")
                    }
                    doingClickButton = true
                    dispatchDismiss()
                }
            }
        }

        val textView = findViewById<TextView>(R.id.tv_content)
        // The plain EULA and privacy labels inside the content string are replaced by anchor tags
        // around the same labels, so they must appear there verbatim to become links.
        var eula = "<a href='" + mPopBoxBean?.url_1 + "'>" + getString(R.string.n_sdk_eula) + "</a>"
        // Korean users, by setting or by device language under SYSTEM, get the Korean privacy URL
        // resource instead of the bean's url_2.
        val url =
            if (GameConfig.gameLanguage == GameLanguage.KOREA
                || GameConfig.gameLanguage == GameLanguage.SYSTEM && Locale.getDefault().language == "ko"
            ) {
                getString(R.string.n_sdk_privacy_url_kr)
            } else {
                mPopBoxBean?.url_2
            }
        val privacy = "<a href='" + url + "'>" + getString(R.string.n_sdk_privacy) + "</a>"
        var content = getString(R.string.n_sdk_eula_privacy_content)
            .replace(getString(R.string.n_sdk_eula), eula, false)
            .replace(getString(R.string.n_sdk_privacy), privacy, false)
        textView.text = Html.fromHtml(content)
        // LinkMovementMethod makes the anchors produced by fromHtml respond to taps.
        textView.movementMethod = LinkMovementMethod.getInstance()

        when (mPopBoxBean?.subType) {
            PopBoxBean.SUB_TYPE_PRIVACY_GDPR -> { // GDPR 增加提示
                // GDPR in landscape pins the container to 418 dp wide.
                if (DeviceUtils.isLandscape(mActivity)) {
                    mContainer?.let {
                        it.layoutParams?.width = DeviceUtils.dpToPx(mActivity, 418)
                    }
                }
                findViewById<TextView>(R.id.tv_gdpr_text).let { textView1 ->
                    textView1.text = getString(R.string.n_sdk_gdpr_text)
                    textView1.movementMethod = ScrollingMovementMethod.getInstance()
                }
            }
            PopBoxBean.SUB_TYPE_PRIVACY_ESRB -> { // ESRB 显示弹窗下方的可点击链接
                try {
                    // The cast assumes a ConstraintLayout parent; any failure is printed and the
                    // remaining size changes are skipped.
                    val layoutParams = mContainer?.let {
                        it.layoutParams as ConstraintLayout.LayoutParams
                    }
                    // Landscape fixes the width at 458 dp, while portrait caps the height at 65%
                    // of the real screen height (2400 px gives 1560). Both cap the width at 95% of
                    // the real width (1080 px gives 1026).
                    if (DeviceUtils.isLandscape(mActivity)) {
                        layoutParams?.width = DeviceUtils.dpToPx(mActivity, 458)
                    } else {
                        layoutParams?.matchConstraintMaxHeight =
                            (DeviceUtils.getRealHeight(mActivity) * 0.65).roundToInt()
                    }
                    layoutParams?.matchConstraintMaxWidth =
                        (DeviceUtils.getRealWidth(mActivity) * 0.95).roundToInt()
                    mContainer?.layoutParams = layoutParams
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Hardware acceleration is turned on for the window hosting the ESRB WebView.
                window?.setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                )
                val webView = findViewById<WebView>(R.id.webview_esrb)
                webView.loadUrl(getESRBHtmlFilePath())
                webView.webViewClient = object : WebViewClient() {
                    // Every link navigation in the page opens outside the app; returning true
                    // keeps the WebView on the local page.
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        AppUtils.goToOutsideWeb(context, url)
                        return true
                    }
                }
            }
        }

        // The opt-in row shows only when showMailAllow is 1; checkbox changes are written back
        // into the bean as 1 or 0, and the agree listener later receives that bean.
        mPopBoxBean?.let { bean ->
            findViewById<View>(R.id.mail_check_container).apply {
                visibility = if (bean.showMailAllow == 1) View.VISIBLE else View.GONE
            }
            if (bean.showMailAllow == 1) {
                findViewById<CheckBox>(R.id.mail_check_box).let { box ->
                    box.isChecked = bean.defaultMailAllow == 1
                    box.setOnCheckedChangeListener { _, isChecked ->
                        bean.defaultMailAllow = if (isChecked) 1 else 0
                    }
                }
                findViewById<TextView>(R.id.mail_check_txt).let { txt ->
                    txt.text = getString(R.string.n_sdk_pp_marketing_tip_content)
                    txt.setTextColor(Color.BLACK)
                }
            }
        }
        // Back cannot cancel the dialog; the agree path is the only place here that dismisses it.
        setCancelable(false)
        val drawable = ColorDrawable(Color.BLACK)
        LogUtils.d("LoginContainerBackgroundOpacity = ${GameConfig.loginContainerBackgroundOpacity}")
        // Opacity is scaled to 0–255 and truncated, so 0.6 gives 153 for the black backdrop.
        val alpha = (255 * GameConfig.loginContainerBackgroundOpacity).toInt()
        LogUtils.d("alpha = $alpha")
        drawable.alpha = alpha
        window?.setBackgroundDrawable(drawable)
    }

    private fun initWindow() {
        val layoutParams = window?.attributes
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        layoutParams?.width = -1
        layoutParams?.height = -1
        window?.attributes = layoutParams
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, whose findViewById calls depend on it; subType
        // picks the ESRB, GDPR or default layout.
        setContentView(
            when (mPopBoxBean?.subType) {
                PopBoxBean.SUB_TYPE_PRIVACY_ESRB -> {
                    R.layout.n_sdk_dialog_privacy_esrb
                }
                PopBoxBean.SUB_TYPE_PRIVACY_GDPR -> {
                    R.layout.n_sdk_dialog_privacy_gdpr
                }
                else -> {
                    R.layout.n_sdk_dialog_privacy
                }
            }
        )
        initWindow()
        initView()
        WindowUtils.hideSystemUI(window)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // When the dialog regains focus, the gain is forwarded to the activity.
        if (hasFocus) {
            mActivity.onWindowFocusChanged(true)
        }
    }

    fun setOnAgreePrivacyListener(listener: OnAgreePrivacyListener?) {
        mListener = listener
    }

    fun setOnRejectCallback(runnable: Runnable) {
        this.onRejectCallback = runnable
    }

    fun setPopBoxBean(boxBean: PopBoxBean?) {
        mPopBoxBean = boxBean
    }

    override fun show() {
        super.show()
        // The entrance animation starts after super.show(), by which point onCreate has set
        // mContainer.
        val anim = AnimationUtils.loadAnimation(context, R.anim.n_sdk_in_bottom)
        mContainer?.startAnimation(anim)
    }
}
