/*
 * Shows a non-cancelable dialog with a progress bar, which hides the system UI once created.
 * setProgress may be called before onCreate has bound the bar. In that case the value is buffered
 * in pendingProgress and applied when the bar is found.
 */
package com.wellevex.nosdk.view.dialog

import android.app.Activity
import android.os.Bundle
import android.widget.ProgressBar

import com.wellevex.common.utils.WindowUtils
import com.wellevex.nosdk.R

class ProgressDialog(activity: Activity) : BaseDialog(activity) {

    private var progressBar: ProgressBar? = null
    private var pendingProgress: Int = 0

    init {
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        enableHideSystemUI = true
    }

    fun setProgress(progress: Int) {
        progressBar.let {
            if (it == null) {
                pendingProgress = progress
            } else {
                it.progress = progress
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.n_sdk_dialog_progress)
        progressBar = findViewById(R.id.progress_bar)
        progressBar.let {
            // Only a positive buffered value is applied, so a pending 0 leaves the bar at its
            // layout default.
            if (pendingProgress > 0) {
                it?.progress = pendingProgress
            }
        }
        WindowUtils.hideSystemUI(window)
    }
}
