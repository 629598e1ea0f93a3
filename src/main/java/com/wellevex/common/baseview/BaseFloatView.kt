/*
 * Shows a subclass-built view as a draggable overlay window. The view is created on the first
 * show, which adds it to WindowManager and registers for foreground/background changes and
 * orientation updates. hide removes the view and undoes both registrations. While the app is in
 * the background the view is taken off the screen and put back on return. A touch listener drags
 * the window, and when the finger lifts it snaps the window to the left or right edge. On a switch
 * between portrait and landscape, the screen width and centre are recomputed.
 */
package com.wellevex.common.baseview

import android.content.Context
import android.graphics.PixelFormat
import android.hardware.SensorManager
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.WindowManager
import com.wellevex.common.utils.AppFrontDeskStateManager
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.OnAppFrontDeskStateChangedListener
import kotlin.math.abs

abstract class BaseFloatView(private val mContext: Context) : OnAppFrontDeskStateChangedListener {
    private val mWindowManager: WindowManager? = (mContext.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)
    internal val mViewParams = WindowManager.LayoutParams()
    var isShowing = false
    protected var longPressHideFloatViewTimeoutMills: Long = 1000
    protected var isLongPressHideFloatView = false
    var canMove:Boolean = true
    var autoAttachedEdge:Boolean = true

    /**
     * Null when no display is available yet; the orientation listener then treats the first
     * reading as a change.
     */
    protected var currentRotation: Int? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) mContext.display?.rotation else mWindowManager?.defaultDisplay?.rotation
    internal var screenWidth: Int = DeviceUtils.getScreenWidth(mContext)
    private var mView: View? = null
    /**
     * mView is still null when this runs, so the first value is half the screen width: 1080 gives
     * 540. It is recomputed with the real view width only after a portrait/landscape switch.
     */
    internal var screenCenter: Int = (screenWidth - (mView?.width
        ?: 0))/2
    fun isLandscape(): Boolean{
        return currentRotation == Surface.ROTATION_90 ||  currentRotation == Surface.ROTATION_270
    }
    protected abstract fun createView(context: Context):View

    /**
     * Order matters: the params must exist before the touch listener moves the window with them.
     */
    private fun initView(){
        mView = createView(mContext)
        initViewParams()
        addDefaultViewTouchEvent()
    }

    private fun addDefaultViewTouchEvent(){
        val listener = createTouchListener()
        // the custom listener goes first, otherwise the view is dragged and snapped to an edge
        mView?.setOnTouchListener(object : View.OnTouchListener {
            private var lastX = 0f
            private var lastY = 0f

            // A subclass listener that returns true consumes the event and skips dragging. Every
            // other path returns false, so the view still gets its own clicks.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (listener?.onTouch(v, event) == true) {
                    return true
                }
                if (!canMove) {
                    return false
                }
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastX = event.rawX
                        lastY = event.rawY
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // The finger's movement since the last event is added to the window
                        // position: x 100, rawX going from 300 to 320 gives x 120.
                        val x = mViewParams.x + (event.rawX - lastX).toInt()
                        val y = mViewParams.y + (event.rawY - lastY).toInt()
                        lastX = event.rawX
                        lastY = event.rawY
                        updatePosition(x, y)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        if (autoAttachedEdge) {
                            // Compares the window's left edge with screenCenter: with width 1080
                            // and centre 540, x 600 snaps to 1080 and x 500 snaps to 0.
                            updatePositionX(if (mViewParams.x < screenCenter) 0 else screenWidth)
                        }
                    }
                }
                return false
            }
        })
    }

    /**
     * Subclasses can return a listener here to take touches before dragging.
     */
    protected open fun createTouchListener(): View.OnTouchListener?
    {
        return null
    }
    /**
     * Overlay type depends on API level. The window never takes focus and does not block touches
     * outside it, and TOP|START makes x and y offsets from the top-left corner.
     */
    private fun initViewParams(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            mViewParams?.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            mViewParams?.type = WindowManager.LayoutParams.TYPE_PHONE
        }
        mViewParams?.format = PixelFormat.RGBA_8888
        mViewParams?.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        mViewParams?.width = WindowManager.LayoutParams.WRAP_CONTENT
        mViewParams?.height =  WindowManager.LayoutParams.WRAP_CONTENT
        mViewParams?.gravity = Gravity.TOP or Gravity.START
    }

    private fun addSensorListener() {
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable()
        }
    }

    private fun removeSensorListener() {
        mOrientationEventListener.disable()
    }

    open fun updatePosition(x: Int, y: Int) {
        mViewParams.x = x
        mViewParams.y = y
        mWindowManager?.updateViewLayout(mView, mViewParams)
    }

    protected fun getCurrentPositionX(): Int {
        return mViewParams.x
    }

    protected fun getCurrentPositionY(): Int {
        return mViewParams.y
    }

    fun updatePositionX(x: Int) {
        mViewParams.x = x
        mWindowManager?.updateViewLayout(mView, mViewParams)
    }

    fun updatePositionY(y: Int) {
        mViewParams.y = y
        mWindowManager?.updateViewLayout(mView, mViewParams)
    }

    fun show() {
        show(0, 0)
    }

    /**
     * When the view is already showing, this only moves it. Otherwise it sets the position, adds
     * the view to the window and registers the listeners.
     */
    fun show(x: Int, y: Int) {
        if (mView == null) {
            initView()
        }
        if (isShowing) {
            updatePosition(x, y)
            return
        }

        mViewParams.x = x
        mViewParams.y = y

        addViewToWindow()

        AppFrontDeskStateManager.registerAppFrontDeskStateChangedListener(this)
        addSensorListener()
    }

    /**
     * From API 23 on, adding needs the overlay permission. Without it nothing is added and
     * isShowing stays false, but show still registers the listeners, so the add is tried again
     * each time the app returns to the foreground.
     */
    private fun addViewToWindow() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogUtils.e("addViewToWindow, canDrawOverlays = ${Settings.canDrawOverlays(mContext)}")
            if (!Settings.canDrawOverlays(mContext)) {
                isShowing = false
                return
            }
        }
        isShowing = true
        mWindowManager?.addView(mView, mViewParams)
    }

    /**
     * The window is removed only when it is showing, while the unregistering always runs, so a
     * second call changes nothing on screen.
     */
    fun hide() {
        if (isShowing) {
            isShowing = false
            mWindowManager?.removeView(mView)
        }
        AppFrontDeskStateManager.unregisterAppFrontDeskStateChangedListener(this)
        removeSensorListener()
    }

    /**
     * The listener stays registered while in the background, so on return the view is added again
     * at the last mViewParams position.
     */
    override fun onAppFrontDeskStateChanged(isFrontDesk: Boolean) {
        if (isFrontDesk) {
            // back to app front desk, show float view
            if (!isShowing) {
                addViewToWindow()
                mOrientationEventListener.enable()
            }
        } else {
            // leave app front desk, hide float view
            if (isShowing) {
                isShowing = false
                mWindowManager?.removeView(mView)
                mOrientationEventListener.disable()
            }
        }
    }

    open fun getView():View?{
        return mView
    }

    private val mOrientationEventListener = object : OrientationEventListener(mContext, SensorManager.SENSOR_DELAY_NORMAL) {
        override fun onOrientationChanged(orientation: Int) {
            val display = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) mContext.display else mWindowManager?.defaultDisplay
            val rotation = display?.rotation ?: return
            val oldRotation = currentRotation
            // Rotations are the constants 0 to 3, so an odd difference is a portrait/landscape
            // switch: 0 to 1 gives 1. A 90-to-270 change gives 2 and only reaches
            // onRotationChanged.
            if (currentRotation == null || currentRotation!! != rotation) {
                currentRotation = rotation
                oldRotation?.let { oldRotation ->
                    if (abs(oldRotation - rotation) % 2 == 1) {
                        // 屏幕旋转了 90 度 或者 270 度, 横竖屏互换, 强制处理吸附边界刷新
                        screenWidth = DeviceUtils.getRealWidth(mContext)
                        screenCenter = (screenWidth - (mView?.width ?: 0)) / 2
                        // A view that is not on the left edge is moved to the new right edge,
                        // keeping its y.
                        if (getCurrentPositionX() != 0) {
                            updatePosition(screenWidth, getCurrentPositionY())
                        }
                        this@BaseFloatView.onOrientationChanged(rotation)
                    }
                }
                // Called on every rotation change, including the first reading when the earlier
                // rotation was null.
                onRotationChanged(rotation)
            }
        }
    }

    open fun onRotationChanged(rotation: Int) {

    }

    /**
     * Called only on a portrait/landscape switch, after the edge and position have been
     * recomputed.
     */
    open fun onOrientationChanged(rotation: Int) {

    }
}
