/*
 * Shows a round floating badge labelled from env, and each tap opens or closes a DebugView panel
 * sized from the screen's long side. When the badge is built, the current endpoint URLs and its
 * label go to DebugViewManager as CHECK_TOOL entries. The DebugView is created by the first tap or
 * the first log call, and the log methods forward to it. The badge cannot be dragged while the
 * panel shows. Rotation and orientation callbacks move and resize the open panel, using a notch
 * check that is made once and cached.
 */
package com.wellevex.common.debugview

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.wellevex.common.R
import com.wellevex.common.baseview.BaseFloatView
import com.wellevex.common.env.EnvApiManager
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.NotchUtils
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

class SdkDebugFloatView(
    private val mActivity: Activity,
    private val env: Int
) : BaseFloatView(mActivity) {

    companion object {
        /**
         * Badge width and height in pixels.
         */
        const val sFloatViewSize = 150
    }

    /**
     * Fixed at construction, and panel sizes and offsets are fractions of it: with 2400 the panel
     * side is 1800 and the offset is 1200.
     */
    private val longSideSize = max(DeviceUtils.getRealHeight(mActivity), DeviceUtils.getRealWidth(mActivity))
    private var mDebugView: DebugView? = null
    /**
     * The rotation seen by the last onRotationChanged, starting from currentRotation, so old and
     * new rotation can be compared.
     */
    private var tempRotation: Int? = currentRotation
    /**
     * Null until first needed, then NotchUtils is asked once and the answer is reused by all three
     * placement paths.
     */
    private var hasNotch: Boolean? = null

    init {
        // Turns on the long-press hide behaviour of BaseFloatView, with 5000 as its timeout.
        isLongPressHideFloatView = true
        longPressHideFloatViewTimeoutMills = 5000
    }

    override fun createView(context: Context): View {
        return initView(context).also {
            addClickEvent(it)
        }
    }

    private fun initView(context: Context): View {
        val view = TextView(context).apply {
            width = sFloatViewSize
            height = sFloatViewSize
            gravity = Gravity.CENTER
            // env values 0 to 3 each get a fixed label, and any other value gets the last label.
            text = when (env) {
                0 -> "正式"
                1 -> "预发"
                2 -> "测试"
                3 -> "QA1"
                else -> "未知"
            }
            setTextColor(0xFFFFFFFF.toInt())
            setBackgroundResource(R.drawable.bg_back_circle)
        }
        // 初始化日志打印
        val envUrl = EnvApiManager.getOmniSdkBaseUrl()
        val envLogUrl = EnvApiManager.getOmniLogBaseUrl()
        val wellevexLoginBaseUrl = EnvApiManager.getWellevexLoginBaseUrl()
        val mtcBaseUrl = EnvApiManager.getMtcBaseUrl()
        val pushBaseUrl = EnvApiManager.getPushBaseUrl()
        val chatBaseUrl = EnvApiManager.getChatBaseUrl()
        val chatHttpsBaseUrl = EnvApiManager.getChatHttpsBaseUrl()
        val personalDataRequestUrl = EnvApiManager.getPersonalDataRequestUrl()
        val specialPersonalDataRequestUrl = EnvApiManager.getSpecialDataRequestUrl()
        val envString = view.text.toString()
        // Both entries are sent while the view is built, under ENV_URL and ENV, and the env line
        // reuses the badge label.
        DebugViewManager.logIgnoreInit(
            LogType.CHECK_TOOL, ToolsType.ENV_URL,
            "OmniSdkBaseUrl = $envUrl\nOmniLogBaseUrl = $envLogUrl\n" +
                    "WellevexBaseUrl = $wellevexLoginBaseUrl\nMtcBaseUrl = $mtcBaseUrl\n" +
                    "PushBaseUrl = $pushBaseUrl\nChatBaseUrl = $chatBaseUrl\n" +
                    "ChatHttpsBaseUrl = $chatHttpsBaseUrl\n" +
                    "PersonalDataRequestUrl = $personalDataRequestUrl\n" +
                    "SpecialPersonalDataRequestUrl = $specialPersonalDataRequestUrl\n" +
                    "env = $envString"
        )
        DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.ENV, view.text.toString())
        return view
    }

    private fun addClickEvent(view: View) {
        view.setOnClickListener {
            // The panel is made on the first tap unless a log call already made it.
            if (null == mDebugView) {
                initDebugView()
            }
            mDebugView?.apply {
                if (isShowing()) {
                    // Closing restores dragging and opening blocks it. The dismiss listener set in
                    // initDebugView also restores dragging when the panel closes by other means.
                    dismiss()
                    canMove = true
                } else {
                    if (isLandscape()) {
                        // In landscape the panel is three quarters of the long side wide and full
                        // height. With 2400 it is 1800 wide and shown at x 1200, or at x 0 on a
                        // notched screen in ROTATION_270.
                        width = (longSideSize * 3 / 4F).roundToInt()
                        height = ViewGroup.LayoutParams.MATCH_PARENT
                        if (null == hasNotch) {
                            hasNotch = NotchUtils.hasNotchInScreen(mActivity)
                        }
                        if (hasNotch == true &&
                            currentRotation == Surface.ROTATION_270
                        ) {
                            show(0, 0)
                        } else {
                            show(longSideSize / 2, 0)
                        }
                    } else {
                        // In portrait the panel is full width and three quarters of the long side
                        // tall, placed at y equal to half the long side.
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = (longSideSize * 3 / 4F).roundToInt()
                        show(0, longSideSize / 2)
                    }
                    canMove = false
                }
            }
        }
    }

    private fun initDebugView() {
        mDebugView = DebugView(mActivity).also { debugView ->
            debugView.init()
            debugView.setOnDismissListener { canMove = true }
        }
    }

    override fun onRotationChanged(rotation: Int) {
        super.onRotationChanged(rotation)

        // The old value is read before it is overwritten, so the check below compares previous and
        // new rotation.
        val lastRotation = tempRotation
        tempRotation = rotation

        mDebugView?.apply {
            if (null == hasNotch) {
                hasNotch = NotchUtils.hasNotchInScreen(mActivity)
            }
            if (hasNotch == true &&
                isShowing() &&
                isLandscape() &&
                lastRotation != null &&
                abs(lastRotation - rotation) % 2 == 0
            ) {
                if (rotation == Surface.ROTATION_270) {
                    // 当偶数旋转后，横屏从正向变成反向，异形屏需要回到正方向
                    updatePosition(0, 0)
                } else {
                    updatePosition(longSideSize / 2, 0)
                }
                refreshView()
            }
        }
    }

    override fun onOrientationChanged(rotation: Int) {
        super.onOrientationChanged(rotation)

        mDebugView?.apply {
            if (isShowing()) {
                // Width and height swap so the panel keeps its shape across the turn: 1800 by
                // MATCH_PARENT becomes MATCH_PARENT by 1800.
                val tempWidth = width
                width = height
                height = tempWidth

                if (isLandscape()) {
                    if (null == hasNotch) {
                        hasNotch = NotchUtils.hasNotchInScreen(mActivity)
                    }
                    // The notched ROTATION_270 case goes to x 0, matching the placement used when
                    // opening in addClickEvent.
                    if (hasNotch == true && rotation == Surface.ROTATION_270) {
                        // 当横屏转正向时回到左边
                        updatePosition(0, 0)
                    } else {
                        updatePosition(longSideSize / 2, 0)
                    }
                } else {
                    updatePosition(0, longSideSize / 2)
                }

                refreshView()
            }
        }
    }

    /**
     * Creates the panel if needed, so entries are kept before the first tap.
     */
    fun addLog(logType: LogType, log: String) {
        if (null == mDebugView) {
            initDebugView()
        }
        mDebugView?.addLog(logType, log)
    }

    fun addLogs(logType: LogType, logs: ArrayList<String>?) {
        // A null or empty list returns early and does not create the panel.
        if (!logs.isNullOrEmpty()) {
            if (null == mDebugView) {
                initDebugView()
            }
            mDebugView?.addLogs(logType, logs)
        }
    }

    fun addLog(logType: LogType, type: ToolsType, content: String?) {
        if (null == mDebugView) {
            initDebugView()
        }
        mDebugView?.addLog(logType, type, content)
    }
}
