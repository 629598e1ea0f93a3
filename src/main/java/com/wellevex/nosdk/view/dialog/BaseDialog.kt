/*
 * Forms the base of the SDK dialogs and adds three optional behaviours that subclasses turn on. It
 * can keep the system bars hidden, repaint the window background with an image whenever the owning
 * activity starts, and report display rotation changes, checked on each accelerometer event. The
 * constructors store the activity and initialise ResourceUtils2, so getString works later. The
 * sensor listener is attached in onStart and removed in onStop, while the activity lifecycle
 * callback is attached in show and removed in dismiss.
 */
package com.wellevex.nosdk.view.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.view.WindowManager
import com.wellevex.common.utils.BitmapUtils
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.ResourceUtils
import com.wellevex.common.utils.WindowUtils
import com.wellevex.nosdk.utils.ActivityLifecycleAdapter
import com.wellevex.nosdk.utils.ResourceUtils2

open class BaseDialog : Dialog {
    protected val mActivity: Activity
    /**
     * When true, show opens the window without focus, and every time focus returns the system bars
     * are hidden again.
     */
    protected var enableHideSystemUI = false
    /**
     * Once this holds a drawable, the lifecycle callback reuses it and does not load a named
     * image.
     */
    protected var mBackgroundImgSource: BitmapDrawable? = null

    /**
     * Read only in onCreate, so a subclass must change it before super.onCreate runs.
     */
    protected var isBackgroundTransparent = true
    private var mActivityLifecycleCallbacks: ActivityLifecycleAdapter? = null
    private var mBackgroundDrawableImgName = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (isBackgroundTransparent) {
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    /**
     * If enableObservedOrientationChanged was never called, the sensor manager is null and nothing
     * is registered.
     */
    override fun onStart() {
        super.onStart()
        mSensorManager?.registerListener(
            mSensorEventListener,
            mSensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_NORMAL
        )
    }

    override fun onStop() {
        super.onStop()
        mSensorManager?.unregisterListener(mSensorEventListener)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (enableHideSystemUI && hasFocus) {
            WindowUtils.hideSystemUI(window)
        }
    }

    /**
     * The window is added while not focusable, then made focusable again, so the system bars are
     * not shown while it appears.
     */
    override fun show() {
        if (enableHideSystemUI) {
            window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            super.show()
            window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        } else {
            super.show()
        }
        if (mBackgroundImgSource != null) {
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
        // Unregistering first means repeated show calls leave only one registration of the
        // callback.
        val callbacks = mActivityLifecycleCallbacks
        if (callbacks != null) {
            mActivity.application.unregisterActivityLifecycleCallbacks(callbacks)
            mActivity.application.registerActivityLifecycleCallbacks(callbacks)
        }
    }

    /**
     * The callback is removed before the dialog closes, so a dismissed dialog no longer repaints
     * on activity start.
     */
    override fun dismiss() {
        val callbacks = mActivityLifecycleCallbacks
        if (callbacks != null) {
            mActivity.application.unregisterActivityLifecycleCallbacks(callbacks)
        }
        super.dismiss()
    }

    @JvmOverloads
    fun enableShowBackgroundImageWhenActivityResume(backgroundDrawableImgName: String = "omni_dialog_bg") {
        mBackgroundDrawableImgName = backgroundDrawableImgName
        registerBackgroundCallback()
    }

    /**
     * A null bitmap is ignored, and then no callback is created.
     */
    fun enableShowBackgroundImageWhenActivityResume(backgroundBitmap: Bitmap?) {
        backgroundBitmap?.let {
            mBackgroundImgSource = BitmapDrawable(mActivity.resources, it)
            registerBackgroundCallback()
        }
    }

    /**
     * This only builds the callback object. show is what attaches it to the application.
     */
    private fun registerBackgroundCallback() {
        mActivityLifecycleCallbacks = object : ActivityLifecycleAdapter() {
            override fun onActivityStarted(activity: Activity) {
                super.onActivityStarted(activity)
                // Lifecycle events from other activities are ignored.
                if (activity == mActivity) {
                    val window = this@BaseDialog.window
                    if (window != null) {
                        // The background is chosen in order: a drawable already prepared, then
                        // nothing if the name is blank or the resource id is 0. Otherwise the
                        // resource is decoded, cut to the real screen size (for example
                        // 1080x2340), and cached so later starts reuse it.
                        if (mBackgroundImgSource != null) {
                            window.setBackgroundDrawable(mBackgroundImgSource)
                        } else if (mBackgroundDrawableImgName.isBlank()) {
                            return
                        } else {
                            val drawableId = ResourceUtils.getDrawableId(context, mBackgroundDrawableImgName)
                            if (drawableId == 0) {
                                return
                            }
                            val screenWidth = DeviceUtils.getRealWidth(context)
                            val screenHeight = DeviceUtils.getRealHeight(context)
                            val bitmap = BitmapFactory.decodeResource(context.resources, drawableId)
                            val realBitmap = BitmapUtils.cutBitmap(bitmap!!, screenWidth, screenHeight)
                            mBackgroundImgSource = BitmapDrawable(mActivity.resources, realBitmap)
                            window.setBackgroundDrawable(mBackgroundImgSource)
                        }
                    }
                }
            }
        }
    }

    private var mSensorManager: SensorManager? = null

    /**
     * 启用观察屏幕方向的变化
     */
    protected fun enableObservedOrientationChanged() {
        LogUtils.d("enableObservedOrientationChanged.")
        mCurrentRotation = mActivity.windowManager.defaultDisplay.rotation
        mSensorEventListener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                // The subclass hook fires only when the rotation value actually changes, for
                // example from 0 to 1. Other sensor events are ignored.
                if (mCurrentRotation != mActivity.windowManager.defaultDisplay.rotation) {
                    mCurrentRotation = mActivity.windowManager.defaultDisplay.rotation
                    onOrientationChanged(mCurrentRotation)
                }
            }

            override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
        }
        mSensorManager = mActivity.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    }

    /**
     * Looks the text up through ResourceUtils2, which both constructors initialise.
     */
    protected fun getString(id: Int): String {
        return ResourceUtils2.getString(id)
    }

    private var mSensorEventListener: SensorEventListener? = null

    // 当前「横」竖屏的角度状态
    private var mCurrentRotation = -1

    constructor(context: Activity) : super(context) {
        mActivity = context
        ResourceUtils2.init(context)
    }

    constructor(context: Activity, themeResId: Int) : super(context, themeResId) {
        mActivity = context
        ResourceUtils2.init(context)
    }

    /**
     * Does nothing by default. Subclasses override it to react once
     * enableObservedOrientationChanged is on.
     */
    open fun onOrientationChanged(rotation: Int) {}


}
