/*
 * Shows a dialog where the signed-in user can request their personal data, and the confirm button
 * opens a request page in an outside browser. onCreate sets the layout, wires close and confirm,
 * and binds the text views. onStart fills every text each time the dialog starts: the title, the
 * two content paragraphs (which depend on GameConfig.isTaiWanSdk), the account id and the pin. It
 * also sets pixel text sizes. The pin is kept in a field, so setPinCode works whether it is called
 * before or after the views exist. Window focus changes are passed on to an optional listener.
 */
package com.wellevex.nosdk.view.dialog

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import com.wellevex.common.env.EnvApiManager
import com.wellevex.common.utils.AppUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.WindowUtils
import com.wellevex.nosdk.R
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.utils.ResourceUtils2

class PersonalDataRequestDialog(activity: Activity) :
    BaseDialog(activity, androidx.appcompat.R.style.Theme_AppCompat_Dialog) {

    private var sureView: TextView? = null
    private var titleView: TextView? = null
    private var pinView: TextView? = null
    private var content1View: TextView? = null
    private var content2View: TextView? = null
    private var accountIdView: TextView? = null

    init {
        enableHideSystemUI = true
        setCanceledOnTouchOutside(false)
    }

    /**
     * Picks the base URL by isTaiWanSdk and appends the game id and account id as query
     * parameters, so game id 12 and account "a1" give "<base>?gameID=12&aid=a1". With no current
     * user, aid is empty.
     */
    private fun onPersonalDataClicked() {
        val baseUrl = if (GameConfig.isTaiWanSdk) {
            EnvApiManager.getSpecialDataRequestUrl()
        } else {
            EnvApiManager.getPersonalDataRequestUrl()
        }
        val gameId = GameConfig.gameId
        val accountId = AppDataStore.getInstance().currentUser?.accountId.orEmpty()
        val url = "$baseUrl?gameID=$gameId&aid=$accountId"
        LogUtils.d("PersonalDataRequestUrl = $url")
        AppUtils.goToOutsideWeb(mActivity, url)
    }

    /**
     * These lookups depend on the layout set in onCreate, so this runs after setContentView. Views
     * absent from the layout leave their field null, and the later ?. calls then skip them.
     */
    private fun bindViews() {
        sureView = findViewById(R.id.tv_sure)
        titleView = findViewById(R.id.tv_title)
        pinView = findViewById(R.id.tv_pin)
        content1View = findViewById(R.id.tv_content_1)
        content2View = findViewById(R.id.tv_content_2)
        accountIdView = findViewById(R.id.tv_wellevex_id)
    }

    /**
     * Lets a caller observe focus changes of this dialog's window, forwarded from
     * onWindowFocusChanged.
     */
    interface WindowFocusListener {
        fun onWindowFocusChanged(hasFocus: Boolean)
    }

    private var windowFocusListener: WindowFocusListener? = null
    /**
     * Held so onStart can render the pin even when setPinCode ran before the views were bound.
     */
    private var pinCode: String = ""

    /**
     * Stores the pin and updates the text at once if the pin view is already bound. Otherwise
     * onStart applies it. The pin string resource is a format pattern filled with String.format.
     */
    fun setPinCode(pinCode: String) {
        this.pinCode = pinCode
        pinView?.let {
            it.text = getString(R.string.n_sdk_pin).format(pinCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.n_sdk_dialog_personal_data_request)
        WindowUtils.hideSystemUI(window)
        findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        bindViews()
        sureView?.setOnClickListener { onPersonalDataClicked() }
    }

    override fun onStart() {
        super.onStart()
        titleView?.text = getString(R.string.n_sdk_personal_data_request)
        sureView?.text = getString(R.string.n_sdk_personal_data_request)
        content1View?.text =
            getString(if (GameConfig.isTaiWanSdk) R.string.n_sdk_tw_personal_data_request_content_1 else R.string.n_sdk_personal_data_request_content_1)
        // For isTaiWanSdk, the host of the special request URL replaces the fixed domain literal
        // in the second paragraph, so the shown domain matches the page the button opens. If that
        // URL has no host, the literal is replaced by an empty string.
        if (GameConfig.isTaiWanSdk) {
            val specialDataRequestUrl = EnvApiManager.getSpecialDataRequestUrl()
            val domainName = Uri.parse(specialDataRequestUrl).host.orEmpty()
            LogUtils.d("It's special sdk, replace the domain \'privacy.publisher.example\' => replace \'$domainName\'")
            content2View?.text =
                getString(R.string.n_sdk_personal_data_request_content_2).replace(
                    "privacy.publisher.example",
                    domainName,
                    false
                )
        } else {
            content2View?.text = getString(R.string.n_sdk_personal_data_request_content_2)
        }
        // The account id is formatted into its string resource and is empty when no user is logged
        // in.
        accountIdView?.let {
            val format = getString(R.string.n_sdk_obrezo_id)
            val accountId = AppDataStore.getInstance().currentUser?.accountId ?: ""
            it.text = format.format(accountId)
        }
        pinView?.let {
            it.text = getString(R.string.n_sdk_pin).format(pinCode)
        }
        // Sizes are read as pixel values and applied with COMPLEX_UNIT_PX, so they are not scaled
        // a second time for density.
        titleView?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            ResourceUtils2.getDimensionPixelSize(R.dimen.n_sdk_text_size_data_request_title)
                .toFloat()
        )
        sureView?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            ResourceUtils2.getDimensionPixelSize(R.dimen.n_sdk_text_size_data_request_button)
                .toFloat()
        )
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        this.windowFocusListener?.onWindowFocusChanged(hasFocus)
    }

    /**
     * 设置窗口焦点改变的监听器。
     */
    fun setWindowFocusListener(listener: WindowFocusListener?) {
        windowFocusListener = listener
    }
}
