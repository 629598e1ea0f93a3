/*
 * Sends WebView file-chooser requests to a WebContainerDialog. The request's callback is stored on
 * the dialog, and the picker intent is launched from the dialog's DelegateFragment with request
 * code 2003. While a stored callback is non-null it acts as a busy flag, so further requests are
 * ignored. The dialog must be assigned before WebView asks for a chooser.
 */
package com.wellevex.nosdk.view.dialog

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.wellevex.common.tool.DelegateFragment
import com.wellevex.common.utils.LogUtils

class FileChooserWebChromeClient : WebChromeClient() {
    /**
     * Must be assigned before either chooser method runs, or the lateinit access throws.
     */
    lateinit var dialog: WebContainerDialog

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        LogUtils.d("onShowFileChooser")

        // A stored callback means a picker is already open; returning true claims this request
        // without starting a second one.
        if (dialog.filePathCallback != null) {
            LogUtils.d("Choosing file..")
            return true
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val intent = fileChooserParams?.createIntent()
                if (intent != null) {
                    dialog.filePathCallback = filePathCallback
                    //5.0以上对某些特定类型的文件可以进行过滤
                    intent.addCategory(Intent.CATEGORY_OPENABLE)

                    dialog.clearFileChooser()

                    val fragment: DelegateFragment? = dialog.fragment
                    if (fragment != null) {
                        fragment.startActivityForResult(intent, 2003)
                    } else {
                        // With no fragment there is nothing to launch from, so the slot is cleared
                        // and WebView gets null, which cancels the request.
                        dialog.filePathCallback = null
                        filePathCallback?.onReceiveValue(null)
                    }
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Clearing the slot lets the next request get past the busy check.
            dialog.filePathCallback = null
            if (null != filePathCallback) {
                filePathCallback.onReceiveValue(null)
            }
        }

        // True on every path, even when createIntent gave null and nothing was launched.
        return true
    }


    // Legacy file chooser entry point used below Lollipop
    override fun openFileChooser(
        valueCallback: ValueCallback<Uri>?,
        acceptType: String?,
        capture: String?
    ) {
        LogUtils.d("openFileChooser, acceptType: $acceptType, acpture: $capture")

        // Same busy check as the newer path, but on the separate single-Uri callback slot.
        if (dialog.uploadMessage != null) {
            LogUtils.d("Choosing file..")
            return
        }

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                LogUtils.d("The VERSION.SDK_INI is (${Build.VERSION.SDK_INT}), create the choose file intent")
                dialog.uploadMessage = valueCallback
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "*/*"

                dialog.clearFileChooser()

                val fragment: DelegateFragment? = dialog.fragment
                if (fragment != null) {
                    fragment.startActivityForResult(i, 2003)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // Null tells WebView the pick was cancelled.
            if (null != valueCallback) {
                valueCallback.onReceiveValue(null)
            }
        }
    }
}
