/*
 * Base screen for full-screen activities. onCreate inflates the subclass layout, hides system UI
 * and registers back handling, then posts notch handling and background sizing to run after the
 * decor view is laid out. handleNotch takes a safe inset from the display cutout on API 28 and
 * later, or the status bar height on older notched devices, and handleNotchView moves the close
 * button and logo by it. The background view is scaled from screen size using the orientation read
 * in onCreate. A touch outside a focused EditText dismisses the keyboard, and system UI is hidden
 * again whenever the window regains focus.
 */
package com.wellevex.platform.view.activity

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.appcompat.app.AppCompatActivity
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.NotchUtils
import com.wellevex.common.utils.WindowUtils
import com.wellevex.platform.R
import com.wellevex.platform.util.ResourceProvider
import com.wellevex.platform.view.BaseView
import com.wellevex.platform.view.LoadingDialog
import java.util.Locale

abstract class NewBaseActivity : AppCompatActivity(), BaseView {

    private var mStatusBarHeight = 0

    private var resourceManager: ResourceProvider? = null

    private var mLoadingView: LoadingDialog? = null

    private var mBackInvokedCallback: OnBackInvokedCallback? = null

    /**
     * Read once in onCreate; the later background sizing uses this value, not the current
     * configuration.
     */
    private var isLandscape = false

    protected abstract fun getLayoutId(): Int

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        resourceManager = ResourceProvider.getInstance()
    }

    /**
     * rootWindowInsets is null until the view is attached, so this runs from a decor view post.
     * The cutout side follows rotation: the left safe inset at ROTATION_90, the right at
     * ROTATION_270, otherwise the top.
     */
    private fun handleNotch() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val displayCutout = window.decorView.rootWindowInsets?.displayCutout
            if (displayCutout != null) {
                LogUtils.d("Handle API >= Android P Notch.")
                handleNotchView(
                    when (windowManager.defaultDisplay.rotation) {
                        Surface.ROTATION_90 -> displayCutout.safeInsetLeft
                        Surface.ROTATION_270 -> displayCutout.safeInsetRight
                        else -> displayCutout.safeInsetTop
                    }
                )
            }
        } else {
            if (NotchUtils.hasNotchInScreenUnderAndroidP(this)) {
                LogUtils.d("Handle API < Android P Notch.")
                handleNotchView(DeviceUtils.getStatusBarHeight(this))
            }
        }
    }

    private fun handleNotchView(safeInset: Int) {
        // A zero inset leaves every margin untouched.
        if (safeInset == 0) {
            return
        }
        
        LogUtils.d("HandleNotchView , safeInset = $safeInset")

        val rotation = windowManager.defaultDisplay.rotation
        // One dp in pixels, used as a multiplier; at 3 px per dp the logo margin below becomes 96
        // px.
        val dpToPx = DeviceUtils.dpToPx(this, 1)

        when (rotation) {
            Surface.ROTATION_90, Surface.ROTATION_270 -> {
                LogUtils.d("HandleNotchView, landscape view")
                // Adjust btn_close's margin position in landscape mode.
                findViewById<View>(R.id.btn_close)?.run {
                    val params = layoutParams as? MarginLayoutParams
                    // In an Arabic locale the close button's left margin gets the inset, otherwise
                    // its right margin does.
                    if (Locale.getDefault().language == "ar") {
                        params?.leftMargin = safeInset
                    } else {
                        params?.rightMargin = safeInset
                    }
                    // Writing the params back requests a new layout so the margin takes effect.
                    layoutParams = params
                }
            }
            else -> {
                LogUtils.d("HandleNotchView, port view")
                // Adjust iv_logo's bottom margin in portrait mode.
                findViewById<View>(R.id.iv_logo)?.run {
                    val params = layoutParams as? MarginLayoutParams
                    // The logo's bottom margin is a fixed 32 dp and does not depend on safeInset.
                    params?.bottomMargin = dpToPx * 32
                    layoutParams = params
                }

                // Adjust btn_close's top margin in portrait mode.
                findViewById<View>(R.id.btn_close)?.run {
                    val params = layoutParams as? MarginLayoutParams
                    params?.topMargin = safeInset
                    layoutParams = params
                }
            }
        }
    }

    /**
     * Sizes one dimension of the background view: its width from screen height in landscape, its
     * height from screen width in portrait. Integer math truncates, so a landscape tablet with a
     * 1080 px height gets a width of 1080 * 105 / 240 = 472.
     */
    private fun handleWellevexBgSize() {
        val wellevexBgView = findViewById<View>(R.id.wellevex_bg_view)
        wellevexBgView?.apply {
            val wellevexBgViewParams = layoutParams
            wellevexBgViewParams?.let {
                if (isLandscape) {
                    val shortEdge = DeviceUtils.getScreenHeight(this@NewBaseActivity)
                    if (DeviceUtils.isPad(this@NewBaseActivity)) {
                        // Set the width of the Wellevex View to 105/240 of the screen height
                        wellevexBgViewParams.width = shortEdge * 105 / 240
                    } else if (NotchUtils.hasNotchInScreen(this@NewBaseActivity)) {
                        // Set the width of the Wellevex View to 52/72 of the screen height
                        wellevexBgViewParams.width = shortEdge * 52 / 72
                    } else {
                        // Use the small background on phones without a notch
                        setBackgroundResource(R.drawable.wellevex_bg_wellevex_view_small)
                        // A 1080 px height gives 1080 * 57 / 108 = 570 px of width; this branch
                        // also swaps in the small background drawable.
                        wellevexBgViewParams.width = shortEdge * 57 / 108

                        // Set the left and right margins of the Wellevex Logo to 34dp
                        val ivLogo = this@NewBaseActivity.findViewById<View>(R.id.view_logo)
                        val ivLogoParams = ivLogo?.layoutParams as? MarginLayoutParams
                        ivLogoParams?.let {
                            // 34 dp, computed from the 1 dp pixel value and applied as start and
                            // end margins, so it mirrors in right-to-left layouts.
                            val margins = DeviceUtils.dpToPx(this@NewBaseActivity, 1) * 34
                            ivLogoParams.marginStart = margins
                            ivLogoParams.marginEnd = margins
                            ivLogo?.layoutParams = ivLogoParams
                        }
                    }
                } else {
                    // A phone 1080 px wide gets a height of 1080 * 51 / 108 = 510 px; a tablet
                    // 1600 px wide gets 1600 * 3 / 8 = 600 px.
                    val longEdge = DeviceUtils.getScreenWidth(this@NewBaseActivity)
                    if (DeviceUtils.isPad(this@NewBaseActivity)) {
                        // Set the height of the Wellevex View to 3/8 of the screen width
                        wellevexBgViewParams.height = longEdge * 3 / 8
                    } else {
                        // Set the height of the Wellevex View to 51/108 of the screen width
                        wellevexBgViewParams.height = longEdge * 51 / 108
                    }
                }
                // Reassigned so the view is laid out again with the new size.
                layoutParams = wellevexBgViewParams
            }
        }
    }

    /**
     * On API 33 and later this sends system back to onBackEvent; the stored callback lets
     * onDestroy unregister the same instance.
     */
    private fun registerBackInvokedCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mBackInvokedCallback = OnBackInvokedCallback {
                LogUtils.d("Wellevex BaseActivity onBackInvoked")
                onBackEvent()
            }
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, mBackInvokedCallback!!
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

    /**
     * On each ACTION_DOWN, if an EditText has focus and the touch point lies outside its visible
     * rectangle, focus is cleared and the soft keyboard is hidden. The event always reaches super
     * as well, so the touched view still receives it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            currentFocus?.let { view ->
                if (view is EditText) {
                    val r = Rect()
                    view.getGlobalVisibleRect(r)
                    if (!r.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                        view.clearFocus()
                        (getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager)
                            ?.hideSoftInputFromWindow(view.windowToken, 0)
                    }
                }
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * One non-cancelable dialog is created lazily and reused; hideLoading does nothing before the
     * first showLoading.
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

    /**
     * Returns an empty string when the provider is null.
     */
    protected fun getLocalString(stringId: Int): String = resourceManager?.getString(stringId) ?: ""

    @Deprecated("Use onBackEvent().")
    override fun onBackPressed() {
        LogUtils.d("Wellevex BaseActivity onBackPressed")
        onBackEvent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // Hidden right after inflation; onWindowFocusChanged hides it again when focus returns.
        WindowUtils.hideSystemUI(window)

        isLandscape = DeviceUtils.isLandscape(this)
        mStatusBarHeight = DeviceUtils.getStatusBarHeight(this)

        registerBackInvokedCallback()

        // Posted so these steps run once the decor view is attached and has insets and sizes; run
        // directly here, the cutout lookup would find no insets.
        window.decorView.post {
            handleNotch()
            handleWellevexBgSize()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterBackInvokedCallback()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Re-hidden 100 ms after each focus gain; losing focus changes nothing.
            window.decorView.postDelayed({ WindowUtils.hideSystemUI(window) }, 100)
        }
    }
}
