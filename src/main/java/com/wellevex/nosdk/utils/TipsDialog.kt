/*
 * Shows an alert dialog in the SDK tips theme with a title, a message and two buttons. Each button
 * dismisses the dialog and then calls its own callback.
 */
package com.wellevex.nosdk.utils

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.wellevex.nosdk.R

class TipsDialog {
    companion object {
        fun showDialog(
            activity: Activity, cancelable: Boolean,
            title: String?, message: String?,
            positiveButtonText: String?, positiveButtonClickListener: () -> Unit,
            negativeButtonText: String?, negativeButtonClickListener: () -> Unit
        ) {
            // When cancelable is true, the user can dismiss the dialog with back or an outside
            // touch. That calls neither callback, because no cancel listener is set.
            AlertDialog.Builder(activity, R.style.NosdkTipsDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonText) { dialog: DialogInterface, _ ->
                    dialog.dismiss()
                    positiveButtonClickListener.invoke()
                }
                .setNegativeButton(negativeButtonText) { dialog: DialogInterface, _ ->
                    dialog.dismiss()
                    negativeButtonClickListener.invoke()
                }
                .setCancelable(cancelable).show()
        }
    }
}
