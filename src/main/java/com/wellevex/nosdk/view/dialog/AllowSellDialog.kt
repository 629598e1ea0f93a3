/*
 * Asks the user to allow or reject, and reports the answer as a Boolean through the constructor
 * callback. The dialog cannot be cancelled, so it only closes through one of its two buttons, and
 * each button closes it and then passes false or true.
 */
package com.wellevex.nosdk.view.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.wellevex.common.utils.WindowUtils
import com.wellevex.nosdk.R

internal class AllowSellDialog(activity: Activity, private val allowCallback: (Boolean) -> Unit) :
    BaseDialog(activity, R.style.NosdkFullscreenDialog) {

    init {
        enableHideSystemUI = true
        // Back and outside taps are ignored, so the callback always gets an answer from a button.
        setCancelable(false)
    }


    private fun onRejectClicked(view: View) {
        dismiss()
        allowCallback(false)
    }

    /**
     * The dialog is dismissed before the callback runs, so the callback may open another dialog.
     */
    private fun onAgreeClicked(view: View) {
        dismiss()
        allowCallback(true)
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.n_sdk_allow_sell_dialog_title)
        findViewById<TextView>(R.id.tv_content).text = getString(R.string.n_sdk_allow_sell_dialog_content)
        findViewById<TextView>(R.id.tv_reject).run {
            text = getString(R.string.n_sdk_reject)
            setOnClickListener(::onRejectClicked)
        }
        findViewById<TextView>(R.id.tv_agree).run {
            text = getString(R.string.n_sdk_agree)
            setOnClickListener(::onAgreeClicked)
        }
    }

    /**
     * The layout must be set before initView looks up its views, and the system bars are hidden
     * after the content exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.n_sdk_dialog_allow_sell)
        initView()
        WindowUtils.hideSystemUI(window)
    }
}
