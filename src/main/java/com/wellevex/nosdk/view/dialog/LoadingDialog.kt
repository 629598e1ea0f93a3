/*
 * Shows a loading indicator on the AppCompat dialog theme, with an optional text line. The
 * one-argument constructor always hides the system bars, while the two-argument one lets the
 * caller choose. When hiding is on, onCreate makes the window transparent and full size and hides
 * the bars after the content is set.
 */
package com.wellevex.nosdk.view.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.R
import com.wellevex.common.utils.WindowUtils

class LoadingDialog : BaseDialog {
    constructor(activity: Activity) : super(activity, R.style.Theme_AppCompat_Dialog) {
        enableHideSystemUI = true
    }

    constructor(activity: Activity, hideSystemUI: Boolean) : super(activity, R.style.Theme_AppCompat_Dialog) {
        this.enableHideSystemUI = hideSystemUI
    }

    private var message: String? = null
    private var messageView: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.wellevex.nosdk.R.layout.n_sdk_dialog_loading)
        // The text view is looked up right after setContentView, because it only exists once the
        // layout is inflated.
        messageView = findViewById(com.wellevex.nosdk.R.id.text)
        if (enableHideSystemUI) {
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            val layoutParams = window?.attributes
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
            window?.attributes = layoutParams
        }

        // The text line is shown only when message has visible characters. Null, empty or
        // whitespace hides it completely.
        if (message.isNullOrBlank()) {
            messageView?.visibility = View.GONE
        } else {
            messageView?.visibility = View.VISIBLE
            messageView?.text = message
        }
        if (enableHideSystemUI) {
            WindowUtils.hideSystemUI(window)
        }
    }
}
