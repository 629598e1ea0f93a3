/*
 * Lets the user enter a transfer code to move an account. The confirm button trims the input and
 * logs the attempt. A blank code is rejected locally with a toast; otherwise a loading dialog is
 * shown and OpenAppManager.redeemTransferCode is called with a TransferAccountCallback. The
 * callback hides the loading dialog. On failure it shows a toast; on success it closes this dialog
 * and shows a non-cancelable alert. That alert's button runs transferAccountSuccess and notifies
 * OpenAppManager with the result. The view fields are lateinit and bound in initView from
 * onCreate, so no click can reach them earlier.
 */
package com.wellevex.nosdk.view.dialog

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.wellevex.common.utils.ToastUtils
import com.wellevex.nosdk.R
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.EventParams
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.manager.OpenAppManager

class TransferAccountDialog(private val mContext: Activity, private val transferAccountSuccess: () -> Unit) :
    BaseDialog(mContext) {

    /**
     * Created on first use and reused across attempts; hideLoadingDialog only dismisses it.
     */
    private var loadingDialog: LoadingDialog? = null

    private lateinit var closeView: View
    private lateinit var titleView: TextView
    private lateinit var contentView: TextView
    private lateinit var codeEditText: EditText
    private lateinit var migrateButton: Button

    init {
        setCanceledOnTouchOutside(false)
        isBackgroundTransparent = false
    }

    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(mContext, false)
        }
        loadingDialog?.show()
    }

    private fun hideLoadingDialog() {
        loadingDialog?.dismiss()
    }


    private fun initView() {
        closeView = findViewById(R.id.iv_close)
        closeView.setOnClickListener { dismiss() }
        titleView = findViewById(R.id.tv_title)
        titleView.text = getString(R.string.n_sdk_transfer_account)
        contentView = findViewById(R.id.tv_content)
        val content1 = getString(R.string.n_sdk_transfer_account_content_1)
        val content2 = getString(R.string.n_sdk_transfer_account_content_2)
        // Only the second part is bolded, from the end of content1 to the end of the text, so "Ab"
        // + "cd" bolds indices 2 to 4.
        val builder = SpannableString(content1 + content2)
        builder.setSpan(StyleSpan(Typeface.BOLD), content1.length, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        contentView.text = builder
        codeEditText = findViewById(R.id.et_code)
        codeEditText.hint = getString(R.string.n_sdk_input_transfer_code)
        migrateButton = findViewById(R.id.btn_migrate)
        migrateButton.text = getString(R.string.n_sdk_sure_transfer)
        migrateButton.setOnClickListener { onMigrateClicked() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.n_sdk_dialog_transfer_account)
        initView()
    }

    private fun onMigrateClicked() {
        val transferCode = codeEditText.text.toString().trim()
        // Logged before validation, so blank attempts are counted too.
        BiReporter.logSdkEventDefault(
            "transfer_account",
            EventParams.factory.transferCodeTypeParams(transferCode,
                "Button")
        )
        if (transferCode.isBlank()) {
            // A blank code is reported with an empty code, error 10000 and a fixed message, and no
            // server call is made.
            BiReporter.logSdkEventDefault(
                "transfer_account_fail",
                EventParams.factory.transferCodeTypeResultParams("",
                    "Button",
                    10000,
                    "code is blank")
            )
            ToastUtils.showToast(mContext, getString(R.string.n_sdk_transfer_fail))
            return
        }
        showLoadingDialog()
        OpenAppManager.redeemTransferCode(transferCode, TransferAccountCallback(transferCode, this))
    }

    /**
     * As a nested class it reaches the dialog's private members only through the explicit dialog
     * reference.
     */
    class TransferAccountCallback(
        private val transferCode: String,
        private val dialog: TransferAccountDialog
    ): OnSdkCallback<String?> {

        override fun onFailed(code: Int, msg: String?) {
            BiReporter.logSdkEventDefault(
                "transfer_account_fail",
                EventParams.factory.transferCodeTypeResultParams(transferCode,
                    "Button",
                    code,
                    msg)
            )
            dialog.hideLoadingDialog()
            // Error 10006 shows the network-error message; every other code shows the generic
            // transfer failure.
            val message = if (code == 10006)
                dialog.getString(R.string.n_sdk_network_error)
            else
                dialog.getString(R.string.n_sdk_transfer_fail)
            ToastUtils.showToast(dialog.mContext, message)
        }

        override fun onSuccess(t: String?) {
            BiReporter.logSdkEventDefault(
                "transfer_account_suc",
                EventParams.factory.transferCodeTypeParams(transferCode,
                    "Button")
            )
            dialog.hideLoadingDialog()
            // The input dialog is closed before the alert, which is built on the dialog's context.
            dialog.dismiss()
            AlertDialog.Builder(dialog.context, R.style.NosdkTipsDialogTheme)
                .setMessage(dialog.getString(R.string.n_sdk_transfer_success))
                .setPositiveButton(dialog.getString(R.string.n_sdk_sure)) { dialog1: DialogInterface, _: Int ->
                    dialog1.dismiss()
                    // Runs only after the user confirms the alert, and forwards the redeem result,
                    // which may be null.
                    dialog.transferAccountSuccess()
                    OpenAppManager.notifyTransferAccount(t)
                }
                .setCancelable(false)
                .show()
        }
    }

}
