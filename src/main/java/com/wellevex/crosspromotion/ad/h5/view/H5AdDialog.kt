/*
 * Shows an H5 ad as a full-screen, non-cancelable dialog around a JS-bridge WebView and relays
 * page actions to an AdListener. Callers set the listener and source data, then call showAd, whose
 * show() runs onCreate to build the WebView, handler and notch handling before the URL loads. The
 * page talks back through the callNativeFromWeb handler, asking for a store or deeplink jump or
 * for device insets, and the close button dismisses and reports closed. On notched screens the
 * close button's margins follow the rotation, and an accelerometer listener is registered only
 * between onStart and onStop.
 */
package com.wellevex.crosspromotion.ad.h5.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.RelativeLayout
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.wellevex.common.utils.AppUtils
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.NotchUtils
import com.wellevex.common.utils.WindowUtils
import com.wellevex.crosspromotion.R
import com.wellevex.crosspromotion.ad.AdController
import com.wellevex.crosspromotion.bean.H5AdSourceData
import com.wellevex.crosspromotion.listener.AdListener
import com.wellevex.crosspromotion.utils.DimenUtils
import com.wellevex.crosspromotion.utils.SdkLogger
import org.json.JSONObject

class H5AdDialog(
    @JvmField val activity: Activity
) : Dialog(activity, R.style.CpsAdDialogStyle), AdController {
    private val mActivity get() = activity
    lateinit var webView: BridgeWebView
    lateinit var errorView: View
    private lateinit var mCloseImageView: ImageView
    /**
     * While null, showAd neither loads a page from it nor reports shown, and close and download
     * clicks report nothing.
     */
    private var h5AdSourceData: H5AdSourceData? = null
    private var adListener: AdListener? = null
    private var sensorManager: SensorManager? = null
    private var orientationListener: OrientationListener? = null
    /**
     * Created in onCreate and null before it, so handleNotch must run after that assignment or its
     * delayed rotation apply is skipped.
     */
    @JvmField var handler: Handler? = null
    private val h5Url = ""

    /**
     * Stays -1 until handleNotch records the display rotation, which happens only on notched
     * screens.
     */
    @JvmField var lastRotation = -1

    /**
     * Keeps the close button clear of the cutout for a Surface rotation, with base spacing of 8 dp
     * top and 16 dp end in pixels. For example, at ROTATION_270 with safeInsetRight 80 px and a 48
     * px end spacing, the right and end margins become 128 px.
     */
    fun applyRotation(rotation: Int) {
        LogUtils.d("onOrientationChanged $rotation")
        val params = mCloseImageView.layoutParams as RelativeLayout.LayoutParams
        val topMarginSpaceDp = DimenUtils.dip2px(mActivity, 8f)
        val rightMarginSpaceDp = DimenUtils.dip2px(mActivity, 16f)
        // On API 28 and later the real cutout insets are used; with a null cutout the params are
        // reassigned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val window = mActivity.window
            val notchInsets = window.decorView.rootWindowInsets?.displayCutout
            if (notchInsets == null) {
                //Not has notch
            } else {

                LogUtils.d("Handle API >= Android P Notch.")

                //有刘海
                when (rotation) {
                    // At ROTATION_90 only the base spacing applies, at 270 the right inset is
                    // added to the right margin, and at other rotations the top inset is added to
                    // the top margin.
                    Surface.ROTATION_90 -> {
                        params.setMargins(0, topMarginSpaceDp, rightMarginSpaceDp, 0)
                        // marginEnd is set to the same value as the right margin so that
                        // layout-direction resolution cannot replace the right margin with a
                        // different end value.
                        params.marginEnd = rightMarginSpaceDp
                    }

                    Surface.ROTATION_270 -> {
                        params.setMargins(0, topMarginSpaceDp, notchInsets.safeInsetRight + rightMarginSpaceDp, 0)
                        params.marginEnd = notchInsets.safeInsetRight + rightMarginSpaceDp
                    }

                    else -> {
                        params.setMargins(0, notchInsets.safeInsetTop + topMarginSpaceDp, rightMarginSpaceDp, 0)
                        params.marginEnd = rightMarginSpaceDp
                    }
                }

            }
        } else if (NotchUtils.hasNotchInScreenUnderAndroidP(mActivity)) {
            //Cutout的服务没法使用，回退使用第三方将StatusBar等同于Cutout
            val notchInsets = DeviceUtils.getStatusBarHeight(mActivity)
            when (rotation) {
                Surface.ROTATION_90 -> {
                    params.setMargins(0, topMarginSpaceDp, rightMarginSpaceDp, 0)
                    params.marginEnd = rightMarginSpaceDp
                }

                Surface.ROTATION_270 -> {
                    params.setMargins(0, topMarginSpaceDp, notchInsets + rightMarginSpaceDp, 0)
                    params.marginEnd = notchInsets + rightMarginSpaceDp
                }

                else -> {
                    params.setMargins(0, notchInsets + topMarginSpaceDp, rightMarginSpaceDp, 0)
                    params.marginEnd = rightMarginSpaceDp
                }
            }
        }

        // Reassigning layoutParams requests a new layout, so the changed margins take effect.
        mCloseImageView.layoutParams = params
    }

    /**
     * Returns at once without a notch, leaving sensorManager and orientationListener null, so
     * onStart and onStop do nothing. Otherwise it applies the current rotation 100 ms later on the
     * main looper.
     */
    private fun handleNotch() {
        if (!NotchUtils.hasNotchInScreen(mActivity)) {
            return
        }
        SdkLogger.logDebug("handleNotch, ObservedOrientationChanged.")
        lastRotation = mActivity.windowManager.defaultDisplay.rotation

        orientationListener = OrientationListener(this)
        // The nullable cast lets a missing service through; the safe calls in onStart and onStop
        // then skip registration.
        sensorManager = mActivity.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        val initRotation: Int = mActivity.windowManager.defaultDisplay.rotation
        handler?.postDelayed({
            applyRotation(initRotation)
        }, 100)
    }


    override fun setAdListener(adListener: AdListener?) {
        this.adListener = adListener
    }

    fun setAdSourceData(adSourceData: H5AdSourceData?) {
        this.h5AdSourceData = adSourceData
    }

    override fun isAdShowing(): Boolean {
        throw NullPointerException()
    }

    /**
     * Pause and resume are no-ops; nothing here follows the host activity's lifecycle.
     */
    override fun pause(activity: Activity) {}

    override fun resume(activity: Activity) {}

    /**
     * Order matters here. The handler must exist before handleNotch, and the content view must be
     * set before initWebView looks up its views. Non-cancelable means the back key cannot dismiss
     * the dialog, so it closes only through the close button, which also reports onAdClosed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = Handler(Looper.getMainLooper())
        val window = window
        // Hardware acceleration is requested on the dialog window for WebView rendering.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        setContentView(R.layout.cps_dialog_interstitial_web_ad)
        WindowUtils.hideSystemUI(getWindow())
        initWebView()
        handleNotch()
        setCancelable(false)
    }

    /**
     * Registers for accelerometer updates at the normal rate; onStop removes the registration so
     * the sensor is not held while the dialog is stopped.
     */
    override fun onStart() {
        super.onStart()
        sensorManager?.registerListener(
            orientationListener,
            sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_NORMAL
        )
    }

    override fun onStop() {
        super.onStop()
        sensorManager?.unregisterListener(orientationListener)
    }

    /**
     * Hides the system UI again each time focus returns, and passes the focus change on to the
     * host activity.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            WindowUtils.hideSystemUI(window)
            mActivity.onWindowFocusChanged(hasFocus)
        }
    }

    override fun showAd() {
        h5AdSourceData?.also {
            // show() must come first, because on the first show it runs onCreate, which
            // initializes the lateinit webView used below.
            show()
            // Add platform android url property
            val adUrl = if (it.h5Url.contains("?"))
                it.h5Url + "&platform=android"
            else it.h5Url + "?platform=android"
            SdkLogger.logDebug("The web ads url = $adUrl")
            webView.loadUrl(adUrl)
            // Call the dialog start
            adListener?.onAdShowed(it)
        }

        if (h5Url.isNotEmpty()) {
            show()
            SdkLogger.logDebug("The web ads url = $h5Url")
            webView.loadUrl(h5Url)
        }
    }

    private fun initWebView() {
        val viewContainer = findViewById<ViewGroup>(R.id.view_container)
        webView = findViewById(R.id.web_view)
        errorView = findViewById(R.id.view_error)
        mCloseImageView = findViewById<ImageView>(R.id.iv_close)
        val webSettings = webView.settings

        // DOM storage is enabled for pages that rely on web storage.
        webSettings.domStorageEnabled = true

        // With LOAD_NO_CACHE, every load and refresh fetches from the network instead of the
        // cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        val webUA = webSettings.userAgentString

        // The page sees the default user agent with a suffix appended.
        webSettings.userAgentString = "$webUA OmniSDK"
        // Messages are JSON with an "action" string and a "data" object. Blank messages, unknown
        // actions and parse failures are dropped without calling back, and exceptions are only
        // printed.
        webView.registerHandler("callNativeFromWeb") { data, function ->
            SdkLogger.logDebug("callNativeFromWeb, data = $data")
            if (data.isNullOrBlank()) {
                return@registerHandler
            }
            try {
                val dataJSONObject = JSONObject(data)
                val dataJsonObject = dataJSONObject.optJSONObject("data")
                when (dataJSONObject.optString("action")) {
                    "download" -> {
                        // Defaults to 0 when the data object is absent, which is also what optInt
                        // gives for a missing key.
                        val targetGameId = dataJsonObject?.optInt("targetGameId") ?: 0
                        if (dataJsonObject != null) {
                            // jumpType 1 opens the app store, anything else opens the deeplink
                            if (dataJsonObject.optInt("jumpType") == 1) {
                                val storeAppName = dataJsonObject.optString("jumpUrl")
                                SdkLogger.logDebug("Jump appstore: $storeAppName")
                                // Tries the Play Store app first and opens the store's web page
                                // only when goToMarket returns false.
                                if (!AppUtils.goToMarket(context, storeAppName, "com.android.vending")) {
                                    AppUtils.goToOutsideWeb(context, "https://play.google.com/store/apps/details?id=$storeAppName")
                                }
                            } else {
                                val deeplinkUrl = dataJsonObject.optString("jumpDeeplink")
                                SdkLogger.logDebug("Jump deeplink: $deeplinkUrl")
                                AppUtils.goToOutsideWeb(mActivity, deeplinkUrl)
                            }
                        }
                        // The click is reported with the page's target game ID, and the original
                        // is restored afterwards so later callbacks see unchanged source data.
                        h5AdSourceData?.run {
                            val originGameId = this.targetGameId
                            this.targetGameId = targetGameId
                            adListener?.onAdClicked(this)
                            h5AdSourceData?.targetGameId = originGameId
                        }
                    }
                    "device_info" -> {
                        val deviceInfoJson = getDeviceInfoJson()
                        SdkLogger.logDebug(deviceInfoJson)
                        // Replies to the page through the bridge callback with the JSON from
                        // getDeviceInfoJson.
                        function.onCallBack(deviceInfoJson)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Load errors swap the page for errorView; the refresh button below reverses this.
        webView.webViewClient = H5ErrorWebViewClient(this, webView)
        // The dialog is dismissed before closed is reported, and nothing is reported when no
        // source data was set.
        mCloseImageView.setOnClickListener {
            dismiss()
            h5AdSourceData?.also { sourceData ->
                adListener?.onAdClosed(sourceData)
            }
        }
        findViewById<View>(R.id.iv_refresh).also {
            it.setOnClickListener {
                errorView.visibility = View.GONE
                webView.visibility = View.VISIBLE
                webView.reload()
            }
        }
    }

    /**
     * Builds {"code":0,"data":{...}} with four safe-area values in pixels and the display density
     * as scale. At most one side is nonzero, chosen by rotation: 90 gives left, 180 bottom, 270
     * right, otherwise top. For example, at ROTATION_90 with safeInsetLeft 80 the result is
     * safeAreaLeft 80 and the other three 0.
     */
    fun getDeviceInfoJson(): String {

        var notchInsetTop: Int = 0
        var notchInsetLeft: Int = 0
        var notchInsetRight: Int = 0
        var notchInsetBottom: Int = 0

        // safeArea
        if (NotchUtils.hasNotchInScreen(mActivity)) {
            val screenRotation: Int = mActivity.windowManager.defaultDisplay.rotation
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { //9.0
                val notchInsets = mActivity.window.decorView.rootWindowInsets?.displayCutout
                if (notchInsets == null) {
                    //Not has notch
                } else {
                    when (screenRotation) {
                        Surface.ROTATION_90 -> notchInsetLeft = notchInsets.safeInsetLeft
                        Surface.ROTATION_180 -> notchInsetBottom = notchInsets.safeInsetBottom
                        Surface.ROTATION_270 -> notchInsetRight = notchInsets.safeInsetRight
                        else -> notchInsetTop = notchInsets.safeInsetTop
                    }
                }
            } else if (NotchUtils.hasNotchInScreenUnderAndroidP(mActivity)) {
                //Cutout的服务没法使用，回退使用第三方将StatusBar等同于Cutout
                val notchInsets: Int =
                    DeviceUtils.getStatusBarHeight(mActivity)
                when (screenRotation) {
                    Surface.ROTATION_90 -> notchInsetLeft = notchInsets
                    Surface.ROTATION_180 -> notchInsetBottom = notchInsets
                    Surface.ROTATION_270 -> notchInsetRight = notchInsets
                    else -> notchInsetTop = notchInsets
                }
            }
        }


        val jsonObject = JSONObject()
        val dataObject = JSONObject()

        jsonObject.put("code", 0)

        dataObject.put("safeAreaTop", notchInsetTop)
        dataObject.put("safeAreaLeft", notchInsetLeft)
        dataObject.put("safeAreaRight", notchInsetRight)
        dataObject.put("safeAreaBottom", notchInsetBottom)
        dataObject.put("scale", mActivity.resources.displayMetrics.density)

        jsonObject.put("data", dataObject)

        return jsonObject.toString()
    }
}
