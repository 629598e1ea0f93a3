/*
 * Runs a floating debug overlay that the window manager draws above the app, with a pager of log
 * pages kept in step with a row of radio buttons. init must run before any other call, because it
 * inflates the content view, builds the pager and its four pages, and sets the window parameters.
 * show then adds a background mask and the content window, and isShowing records whether the
 * content is attached, so that the paths that remove it only act on an attached view. Logs reach a
 * page through the adapter by log type, and the overlay closes itself when the app leaves the
 * foreground.
 */
package com.wellevex.common.debugview

import android.app.Activity
import android.content.Context.WINDOW_SERVICE
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.RadioGroup

import androidx.viewpager.widget.ViewPager

import com.wellevex.common.R
import com.wellevex.common.utils.AppFrontDeskStateManager
import com.wellevex.common.utils.OnAppFrontDeskStateChangedListener

/**
 * Sdk debug overlay view.
 * Shows normal logs, net logs, BI logs and the check tool in a pager.
 */

class DebugView(private val mContext: Activity) : OnAppFrontDeskStateChangedListener {

    /**
     * Called after the mask is dismissed, once the content window has been removed.
     */
    private var onDismissListener: (() -> Unit)? = null

    /**
     * Set in initViewPager during init, so reading it before init throws.
     */
    private lateinit var mViewPager: ViewPager
    private var mRadioGroup: RadioGroup? = null
    /**
     * Inflated in init, so show, dismiss and refreshView before init throw.
     */
    lateinit var contentView: View
    private val mViewPagerAdapter = DebugViewPagerAdapter(mContext.applicationContext)
    /**
     * One parameter object is reused by show, refreshView, updatePosition and the width and height
     * properties.
     */
    private val mContentViewParams = WindowManager.LayoutParams()
    private val debugViewMask = DebugViewMask(mContext) // background mask

    /**
     * Lets the mask's dismiss handler and refreshView tell whether contentView is currently
     * attached.
     */
    private var isShowing = false

    fun isShowing(): Boolean {
        return isShowing
    }

    fun init() {
        // Inflated with no parent because it is added straight to the window manager as its own
        // window.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.n_sdk_dialog_debug_view, null)
        initRadioGroup()
        initViewPager()
        initLayoutParams()

        // Registered so that onAppFrontDeskStateChanged can close the overlay when the app goes to
        // the background.
        AppFrontDeskStateManager.registerAppFrontDeskStateChangedListener(this)

        debugViewMask.setOnDismissListener {
            if (isShowing) {
                removeDebugView()
            }
            onDismissListener?.invoke()
        }
    }

    private fun initRadioGroup() {
        mRadioGroup = contentView.findViewById(R.id.radiogroup)
        mRadioGroup?.setOnCheckedChangeListener { _, checkedId ->
            val logType = when (checkedId) {
                R.id.radio_normal -> LogType.NORMAL_LOG
                R.id.radio_net -> LogType.NET_LOG
                R.id.radio_bi -> LogType.BI_LOG
                else -> LogType.CHECK_TOOL
            }
            // This uses the enum ordinal as the page index, so it only matches when the addPage
            // order below follows the declaration order of LogType.
            mViewPager.currentItem = logType.ordinal
            mViewPagerAdapter.notifyDataSetChanged()
        }
    }

    private fun initViewPager() {
        mViewPager = contentView.findViewById(R.id.viewpager)
        mViewPager.adapter = mViewPagerAdapter
        mViewPager.currentItem = 0
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Checking a radio button fires the listener above, which sets currentItem back to
            // this same position.
            override fun onPageSelected(position: Int) {
                mRadioGroup?.check(when (position) {
                    0 -> {
                        R.id.radio_normal
                    }
                    1 -> {
                        R.id.radio_net
                    }
                    2 -> {
                        R.id.radio_bi
                    }
                    else -> {
                        R.id.radio_tool
                    }
                })
            }
        })
        // The order of these calls fixes the page positions 0 to 3 that onPageSelected maps to
        // radio ids.
        mViewPagerAdapter.addPage(LogType.NORMAL_LOG)
        mViewPagerAdapter.addPage(LogType.NET_LOG)
        mViewPagerAdapter.addPage(LogType.BI_LOG)
        mViewPagerAdapter.addPage(LogType.CHECK_TOOL)
    }

    private fun initLayoutParams() {
        // On API 26 and later, overlay windows must use TYPE_APPLICATION_OVERLAY; older versions
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContentViewParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            mContentViewParams.type = WindowManager.LayoutParams.TYPE_PHONE
        }
        // With this gravity, x and y are offsets from the top-left corner of the screen.
        mContentViewParams.gravity = Gravity.START or Gravity.TOP
        // The window takes no key focus, and touches outside it pass through to the windows
        // behind.
        mContentViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
    }

    fun addLog(logType: LogType, log: String) {
        // If no page holds this log type, the lookup returns null and the log is dropped.
        val logView = mViewPagerAdapter.getLogView(logType)
        logView?.addLog(log)
    }

    /**
     * Adds a list of logs to the page of the given log type.
     *
     * @param logs the logs to add
     */
    fun addLogs(logType: LogType, logs: ArrayList<String>) {
        if (logs.isEmpty()) {
            return
        }
        val logView = mViewPagerAdapter.getLogView(logType)
        logView?.addLogs(logs)
    }

    /**
     * Adds a check tool entry to the page of the given log type.
     *
     * @param logType the log type of the page
     * @param content the content to add
     */
    fun addLog(logType: LogType, type: ToolsType, content: String?) {
        // The content, which may be null, goes to that page as an entry of the given tool type.
        val logView = mViewPagerAdapter.getLogView(logType)
        logView?.addLog(type, content)
    }

    fun dismiss() {
        // Removes the content window first, then closes the mask.
        removeDebugView()
        debugViewMask.dismiss()
    }

    private fun removeDebugView() {
        val windowManager = mContext.getSystemService(WINDOW_SERVICE) as WindowManager?
        windowManager?.removeView(contentView)
        isShowing = false
    }

    fun show(x: Int, y: Int) {
        // The mask is shown before the content window is added.
        debugViewMask.show()
        val windowManager = mContext.getSystemService(WINDOW_SERVICE) as WindowManager?
        mContentViewParams.x = x
        mContentViewParams.y = y
        windowManager?.addView(contentView, mContentViewParams)
        isShowing = true
    }

    /**
     * Setting this changes only the stored parameters, which take effect on the next show or
     * refreshView.
     */
    var height: Int
        get() = mContentViewParams.height
        set(height) {
            mContentViewParams.height = height
        }

    var width: Int
        get() = mContentViewParams.width
        set(width) {
            mContentViewParams.width = width
        }

    /**
     * Updates the position of the DebugView.
     *
     * @param x horizontal coordinate
     * @param y vertical coordinate
     */
    fun updatePosition(x: Int, y: Int) {
        // This only stores the position; the window moves on the next refreshView or show.
        mContentViewParams.x = x
        mContentViewParams.y = y
    }

    fun refreshView() {
        // Only an attached view can be relaid out, so nothing happens while the overlay is hidden.
        if (isShowing) {
            val windowManager = mContext.getSystemService(WINDOW_SERVICE) as WindowManager?
            windowManager?.updateViewLayout(contentView, mContentViewParams)
        }
    }

    override fun onAppFrontDeskStateChanged(isFrontDesk: Boolean) {
        // Going to the background while shown closes both the content window and the mask.
        if (isShowing && !isFrontDesk) {
            dismiss()
        }
    }

    fun setOnDismissListener(listener: () -> Unit) {
        // A later call replaces the earlier listener, so only one is kept.
        onDismissListener = listener
    }
}
