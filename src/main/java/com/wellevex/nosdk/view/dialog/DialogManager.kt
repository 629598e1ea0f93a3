/*
 * Shows a full-screen dialog that lets the user upload logs for one of three ranges, see and copy
 * the device UDID from AppDataStore, and follow upload progress. onCreate builds the view and
 * attaches a new LogUploadPresenter, with this dialog as its ResultListener. The range buttons
 * call presenter.uploadLogs, and the presenter reports back through onProgress, hideProgress,
 * onFinish and onError. The close button detaches the presenter before dismissing, and any later
 * button click does nothing because presenter is then null.
 */
package com.wellevex.nosdk.view.dialog

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.wellevex.common.utils.ToastUtils
import com.wellevex.common.utils.WindowUtils
import com.wellevex.nosdk.R
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.view.ResultListener
import com.wellevex.nosdk.view.presenter.LogUploadPresenter

/**
 * 上传日志弹窗
 */
class DialogManager : BaseDialog, ResultListener {

    /**
     * These are assigned in initView after setContentView, so reading them before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mBtnUploadToday: Button
    private lateinit var mBtnUpload2Day: Button
    private lateinit var mBtnUpload7Day: Button

    /**
     * 显示进度条
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * 日志上传presenter
     */
    private var presenter: LogUploadPresenter? = null


    /**
     * Uses the NosdkLoganUploadDialog style, and touches outside the content do not cancel the
     * dialog.
     */
    constructor(activity: Activity) : super(
        activity, R.style.NosdkLoganUploadDialog
    ) {
        enableHideSystemUI = true
        setCanceledOnTouchOutside(false)
        isBackgroundTransparent = false
    }

    private fun bindClickListeners() {
        // The three range buttons pass 1, 2 and 3 in layout order, and the presenter decides what
        // each code means.
        findViewById<View>(R.id.btn_upload_today).setOnClickListener {
            presenter?.uploadLogs(1)
        }

        findViewById<View>(R.id.btn_upload_2day).setOnClickListener {
            presenter?.uploadLogs(2)
        }

        findViewById<View>(R.id.btn_upload_7day).setOnClickListener {
            presenter?.uploadLogs(3)
        }

        // releasePresenter runs first, so the presenter's view is cleared before the window goes
        // away.
        findViewById<View>(R.id.iv_close).setOnClickListener {
            this.releasePresenter()
            this.dismiss()
        }

        findViewById<View>(R.id.iv_copy).setOnClickListener {
            // Puts the UDID on the system clipboard under the label UDID and confirms with a
            // toast.
            val copy = mActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            copy.setPrimaryClip(ClipData.newPlainText("UDID", AppDataStore.getInstance().udid))
            ToastUtils.showToast(
                mActivity, getString(R.string.n_sdk_logan_copy_udid_success)
            )
        }
    }

    private fun initView() {
        mBtnUploadToday = findViewById(R.id.btn_upload_today)
        mBtnUpload2Day = findViewById(R.id.btn_upload_2day)
        mBtnUpload7Day = findViewById(R.id.btn_upload_7day)
        mBtnUploadToday.text = getString(R.string.n_sdk_logan_upload_today)
        mBtnUpload2Day.text = getString(R.string.n_sdk_logan_upload_2day)
        mBtnUpload7Day.text = getString(R.string.n_sdk_logan_upload_7day)
        findViewById<TextView>(R.id.tv_title).text =
            getString(R.string.n_sdk_logan_upload_dialog_title)
        findViewById<TextView>(R.id.tv_logan_upload_content).text =
            getString(R.string.n_sdk_logan_upload_content)
        findViewById<TextView>(R.id.tv_wifi_tips).text =
            getString(R.string.n_sdk_logan_wifi_tips)
        // The UDID is inserted into the n_sdk_logan_udid format string.
        findViewById<TextView>(R.id.tv_udid).text = String
            .format(getString(R.string.n_sdk_logan_udid), AppDataStore.getInstance().udid)
    }

    /**
     * 初始化窗口显示宽高
     */
    private fun initWindow() {
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = params
    }

    /**
     * A second call finds presenter null and does nothing.
     */
    fun releasePresenter() {
        presenter?.clearView()
        presenter = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.n_sdk_dialog_logan_upload)
        // The presenter is created and attached before the listeners are bound, so the first click
        // already reaches it. initView and bindClickListeners both rely on setContentView having
        // run first.
        presenter = LogUploadPresenter()
        presenter?.attachView(this)
        initWindow()
        initView()
        bindClickListeners()
        WindowUtils.hideSystemUI(window)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Forwards focus changes to the host activity as well.
        mActivity.onWindowFocusChanged(hasFocus)
    }

    override fun onProgress(progress: Long, total: Long) {
        if (null == progressDialog) {
            progressDialog = ProgressDialog(mActivity)
        }
        progressDialog?.show()
        // The percentage is computed in float and then truncated, so 512 of 2048 gives 25. With a
        // total of 0 the result is NaN or infinity, which toInt turns into 0 or Int.MAX_VALUE.
        // show is called on every update.
        progressDialog?.setProgress((progress * 1.0f / total * 100).toInt())
    }

    override fun onFinish(type: Int) {
        ToastUtils.showToast(context, getString(R.string.n_sdk_logan_upload_success))
    }

    override fun onError(type: Int, code: Int, msg: String?) {
        // The type argument is ignored here. Code -2 shows the network-error text, -1 shows the
        // empty-log text, and any other code shows the generic failure text.
        when (code) {
            -2 -> {
                ToastUtils.showToast(context, getString(R.string.n_sdk_network_error))
            }
            -1 -> {
                ToastUtils.showToast(context, getString(R.string.n_sdk_logan_empty))
            }
            else -> {
                ToastUtils.showToast(context, getString(R.string.n_sdk_logan_upload_fail))
            }
        }
    }

    override fun hideProgress() {
        progressDialog?.dismiss()
    }

    companion object {

        fun show(activity: Activity?) {
            // A null activity is ignored, and no reference to the new dialog is kept.
            activity ?: return
            DialogManager(activity).apply {
                this.show()
            }
        }
    }
}
