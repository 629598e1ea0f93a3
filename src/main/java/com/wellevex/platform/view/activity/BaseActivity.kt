/*
 * Base screen for activities that supply a layout id and get a shared loading dialog, localized
 * string lookup and one back-handling path. onCreate applies the theme and inflates the layout.
 * Only on pre-P devices that report a notch, it also builds an accelerometer listener that
 * re-reads display rotation and offsets the view_container root by the status bar height on the
 * side set by that rotation. The listener is registered in onStart and removed in onStop, and
 * handleNotchUnderAndroidP applies the offset once on each start. Back presses and, on API 33 and
 * later, the back-invoked callback both end in onBackEvent, which finishes by default.
 */
package com.wellevex.platform.view.activity

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.view.Surface
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.appcompat.app.AppCompatActivity
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.NotchUtils
import com.wellevex.platform.R
import com.wellevex.platform.util.ResourceProvider
import com.wellevex.platform.view.BaseView
import com.wellevex.platform.view.LoadingDialog

abstract class BaseActivity : AppCompatActivity(), BaseView {

    /**
     * Starts at -1, outside the Surface rotation constants 0 to 3, so the first rotation check
     * always counts as a change and sets the margins.
     */
    private var mCurrentRotation = -1

    private var mSensorEventListener: SensorEventListener? = null

    private var mSensorManager: SensorManager? = null

    private var mRootContainerViewGroup: ViewGroup? = null
    private var mLayoutParams: MarginLayoutParams? = null

    private var mBackInvokedCallback: OnBackInvokedCallback? = null

    private var hasNotchInScreenUnderAndroidP = false

    private var mStatusBarHeight = 0

    private var resourceManager: ResourceProvider? = null

    private var mLoadingView: LoadingDialog? = null

    protected abstract fun getLayoutId(): Int

    /**
     * Acts only when onCreate flagged a pre-P notch, and rewrites margins only when rotation
     * differs from mCurrentRotation. ROTATION_90 puts mStatusBarHeight on the left, ROTATION_270
     * on the right, and 0 or 180 on the top; with a 72 px status bar at ROTATION_270 the margins
     * become (0, 0, 72, 0).
     */
    private fun handleNotchUnderAndroidP() {
        if (hasNotchInScreenUnderAndroidP) {
            LogUtils.d("WellevexActivity handle notch under Android P.")
            val rotation = windowManager.defaultDisplay.rotation
            if (mCurrentRotation != rotation) {
                mCurrentRotation = rotation
                LogUtils.d("Rotation is changed. Update the margin.")
                when (mCurrentRotation) {
                    Surface.ROTATION_90 -> {
                        mLayoutParams?.setMargins(mStatusBarHeight, 0, 0, 0)
                    }
                    Surface.ROTATION_270 -> {
                        mLayoutParams?.setMargins(0, 0,
                            mStatusBarHeight, 0
                        )
                    }
                    else -> {
                        mLayoutParams?.setMargins(0, mStatusBarHeight, 0, 0)
                    }
                }
                // Assigning the params back is what requests a new layout; changing the margins on
                // the object alone does not.
                mRootContainerViewGroup?.layoutParams = mLayoutParams
            }
        }
    }

    /**
     * On API 33 and later this routes system back to onBackEvent; the callback is stored so
     * onDestroy can unregister the same instance.
     */
    private fun registerBackInvokedCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mBackInvokedCallback = OnBackInvokedCallback {
                LogUtils.d("Wellevex BaseActivity onBackInvoked")
                onBackEvent()
            }
            onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                mBackInvokedCallback!!
            )
        }
    }

    private fun unregisterBackInvokedCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (mBackInvokedCallback != null) {
                onBackInvokedDispatcher.unregisterOnBackInvokedCallback(mBackInvokedCallback!!)
            }
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Set before onCreate runs, so getLocalString works from the start; while the provider is
        // null, getLocalString returns an empty string.
        resourceManager = ResourceProvider.getInstance()
    }

    /**
     * Creates one non-cancelable dialog lazily and reuses it for every later call; hideLoading
     * does nothing until showLoading has run once.
     */
    override fun showLoading(text: String) {
        if (mLoadingView == null) {
            mLoadingView = LoadingDialog(this)
            mLoadingView?.setCanceledOnTouchOutside(false)
            mLoadingView?.setCancelable(false)
        }

        mLoadingView?.show()
    }

    override fun hideLoading() {
        mLoadingView?.dismiss()
    }

    /**
     * Both back paths end here; subclasses override it to change what back does.
     */
    open fun onBackEvent() {
        finish()
    }

    protected fun getLocalString(stringId: Int): String = resourceManager?.getString(stringId) ?: ""

    @Deprecated("Use onBackEvent().")
    override fun onBackPressed() {
        LogUtils.d("Wellevex BaseActivity onBackPressed")
        onBackEvent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied before setContentView so the inflated layout uses this theme.
        setTheme(R.style.WellevexActivityTheme)
        setContentView(getLayoutId())

        mStatusBarHeight = DeviceUtils.getStatusBarHeight(this)

        // The listener, sensor manager and container params are set only in this branch. On every
        // other device the sensor manager stays null, so the calls in onStart and onStop do
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P &&
            NotchUtils.hasNotchInScreenUnderAndroidP(this)
        ) {
            hasNotchInScreenUnderAndroidP = true
            mSensorEventListener = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent) {
                    // Accelerometer values are ignored; each event only triggers a fresh read of
                    // display rotation, with the same margin rules as handleNotchUnderAndroidP.
                    if (mCurrentRotation != windowManager.defaultDisplay.rotation) {
                        mCurrentRotation = windowManager.defaultDisplay.rotation
                        when (mCurrentRotation) {
                            Surface.ROTATION_90 -> {
                                mLayoutParams?.setMargins(mStatusBarHeight, 0, 0, 0)
                            }
                            Surface.ROTATION_270 -> {
                                mLayoutParams?.setMargins(
                                    0, 0,
                                    mStatusBarHeight, 0
                                )
                            }
                            else -> {
                                mLayoutParams?.setMargins(0, mStatusBarHeight, 0, 0)
                            }
                        }
                        mRootContainerViewGroup?.layoutParams = mLayoutParams
                    }
                }

                override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
            }

            mSensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager?
            mRootContainerViewGroup = findViewById<ViewGroup>(R.id.view_container)
            mLayoutParams = mRootContainerViewGroup?.layoutParams as MarginLayoutParams
        }

        registerBackInvokedCallback()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterBackInvokedCallback()
    }

    override fun onStart() {
        super.onStart()
        // Uses the default accelerometer at normal delay and is paired with unregisterListener in
        // onStop, so no events arrive while the activity is stopped.
        mSensorManager?.registerListener(
            mSensorEventListener,
            mSensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_NORMAL
        )
        // Applies the margins right away instead of waiting for the first sensor event.
        handleNotchUnderAndroidP()
    }

    override fun onStop() {
        super.onStop()
        mSensorManager?.unregisterListener(mSensorEventListener)
    }
}
