package com.wellevex.common.debugview

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.wellevex.common.R

/**
 * Full-screen, see-through dialog under the debug panel: a tap anywhere outside the panel lands
 * here and closes the panel (dismiss calls the mask's dismiss listener).
 */
class DebugViewMaskDialog(activity: Activity) : Dialog(activity, R.style.NosdkCommonFullscreenDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(View(context).apply { setOnClickListener { dismiss() } })
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
