/*
 * Hosts a full-screen WebView that loads the URL from a WebOptions parcel in the launching intent,
 * with a bottom bar of back, forward, refresh and close buttons. onCreate reads the options, binds
 * the views, sets up the WebView clients, optionally adds an accelerometer-driven margin for a
 * display cutout, and then loads the page. Every navigation URL is offered to JsBridge first, and
 * web events and closing are passed to WebServerService's callback only while that service reports
 * itself alive. A page's file upload stores its callback in onShowFileChooser until
 * onActivityResult answers it with the picked Uri or null.
 */
package com.wellevex.nosdk.web.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.wellevex.common.keyboard.util.GlobalLayoutListener
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.WindowUtils
import com.wellevex.nosdk.R
import com.wellevex.nosdk.bean.WebOptions
import com.wellevex.nosdk.web.WebBootstrap
import com.wellevex.nosdk.web.WebContainerListener
import com.wellevex.nosdk.web.jsbridge.JsBridge
import com.wellevex.nosdk.web.service.WebServerService

/**
 * 加载外部页面
 * 显示一个可以操作的内置浏览器
 *
 */
class WebContainerActivity : Activity(), WebContainerListener, View.OnClickListener {

    /**
     * Request code that links the chooser started in onShowFileChooser to the result handled in
     * onActivityResult.
     */
    private val REQ_CHOOSE_FILE = 2003

    private var webView: WebView? = null

    /**
     * Pending upload callback. While it is non-null, onShowFileChooser ignores new requests, so it
     * must be cleared after every result.
     */
    private var filePathCallback: ValueCallback<Array<Uri>?>? = null

    private var legacyValueCallback: ValueCallback<Uri>? = null

    private var sensorManager: SensorManager? = null
    private var sensorListener: SensorEventListener? = null

    /**
     * Turned on only when options give a nonzero safeInset. This gates the sensor setup, its
     * registration in onStart and onStop, and handleNotch.
     */
    private var safeInsetEnabled: Boolean = false
    private var safeInset = 0

    private var viewContainer: RelativeLayout? = null
    private var bottomBar: RelativeLayout? = null
    private var backButton: View? = null
    private var closeButton: View? = null
    private var forwardButton: View? = null
    private var refreshButton: View? = null

    private val jsBridge = JsBridge(this)
    private var options: WebOptions = WebOptions()
    /**
     * Last display rotation applied by handleNotch, or -1 until initSensor or handleNotch reads
     * it.
     */
    private var mRotation = -1

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_CHOOSE_FILE) {
            if (resultCode == RESULT_OK) {
                LogUtils.d("File choose Uri: ${data?.data?.path}")
                // With RESULT_OK the page gets a one-element Uri array, or null if the result
                // carried no data Uri.
                data?.data?.let {
                    filePathCallback?.onReceiveValue(arrayOf(it))
                } ?: run {
                    filePathCallback?.onReceiveValue(null)
                }
            } else {
                filePathCallback?.onReceiveValue(null)
                legacyValueCallback?.onReceiveValue(null)
            }
            // Both callbacks are cleared whatever the outcome, so the guard in onShowFileChooser
            // does not block later uploads.
            filePathCallback = null
            legacyValueCallback = null
        }
    }

    override fun onBackPressed() {
        // With disableBackKeyEvent set, the back key does nothing. Otherwise it walks back through
        // WebView history and closes the activity only when there is none.
        if (!options.disableBackKeyEvent) {
            webView?.let {
                if (it.canGoBack()) {
                    it.goBack()
                    return
                }
            }
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                webView?.goBack()
            }
            R.id.iv_forward -> {
                webView?.goForward()
            }
            R.id.iv_refresh -> {
                webView?.reload()
            }
            R.id.iv_close -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WebBootstrap.init(this)
        // Options are read from a nested bundle under "data", key "options". Default WebOptions
        // are used when either is missing.
        options = intent.extras?.getBundle("data")?.getParcelable<WebOptions>("options") ?: WebOptions()
        safeInset = options.safeInset
        safeInsetEnabled = safeInset != 0
        // Full-sensor orientation allows all four rotations, which is why handleNotch tells 90
        // apart from 270.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        window?.setBackgroundDrawableResource(android.R.color.white)
        setContentView(R.layout.n_sdk_dialog_web_container)
        // Must run after the options are parsed and the layout is set, since it reads option
        // flags. handleNotch below also needs the viewContainer it assigns.
        bindViews()
        initWebView()
        if (safeInsetEnabled) {
            initSensor()
            handleNotch()
        }
        loadUrl(options.url)
    }

    override fun onDestroy() {
        // Wrapped in runCatching so that a failing close callback cannot stop the WebView teardown
        // below.
        kotlin.runCatching {
            if (!WebServerService.isServiceAlive()) return@runCatching
            WebServerService.callback?.onWebClose()
        }.onFailure {
            it.printStackTrace()
        }
        webView?.let {
            it.clearHistory()
            it.clearCache(true)
            // Loading about:blank after clearing history and cache stops the current page before
            // the view is detached and destroyed.
            it.loadUrl("about:blank")
        }
        (webView?.parent as? ViewGroup)?.removeView(webView)
        webView?.destroy()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        if (safeInsetEnabled) {
            // The accelerometer is used only as a frequent trigger to recheck display rotation in
            // the listener built by initSensor.
            sensorManager?.registerListener(
                this.sensorListener, sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL
            )
        }
    }

    override fun onStop() {
        super.onStop()
        if (safeInsetEnabled) {
            sensorManager?.unregisterListener(this.sensorListener)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // System UI is hidden again each time the window regains focus.
            WindowUtils.hideSystemUI(window)
        }
    }

    private fun handleNotch() {
        LogUtils.d("handleNotch")
        mRotation = windowManager.defaultDisplay.rotation
        // The container's params are treated as FrameLayout params, and the inset goes on the side
        // facing the cutout. For example, with safeInset 80, ROTATION_90 gives margins (80,0,0,0),
        // ROTATION_270 gives (0,0,80,0), and 0 or 180 gives a top margin of 80.
        val lp = viewContainer?.layoutParams as FrameLayout.LayoutParams?
        when (mRotation) {
            Surface.ROTATION_90 -> lp?.setMargins(safeInset, 0, 0, 0)
            Surface.ROTATION_270 -> lp?.setMargins(0, 0, safeInset, 0)
            else -> lp?.setMargins(0, safeInset, 0, 0)
        }
        viewContainer?.layoutParams = lp
    }

    private fun bindViews() {
        viewContainer = findViewById(R.id.view_container)
        bottomBar = findViewById(R.id.bottom_bar)
        backButton = findViewById(R.id.iv_back)
        closeButton = findViewById(R.id.iv_close)
        forwardButton = findViewById(R.id.iv_forward)
        refreshButton = findViewById(R.id.iv_refresh)
        backButton?.setOnClickListener(this)
        forwardButton?.setOnClickListener(this)
        refreshButton?.setOnClickListener(this)
        closeButton?.setOnClickListener(this)
        bottomBar?.visibility = if (options.hideBottomBar) View.GONE else View.VISIBLE
        // Back and forward start disabled. onPageFinished enables them once history exists and the
        // matching option allows it.
        backButton?.isEnabled = false
        forwardButton?.isEnabled = false
        refreshButton?.isEnabled = options.enableRefreshButton
        closeButton?.isEnabled = options.enableCloseButton

        window?.decorView?.run {
            // Whenever the listener reports isVisible as false, the system UI is hidden again
            // through hideSystemUiOnLayout.
            viewTreeObserver?.addOnGlobalLayoutListener(GlobalLayoutListener(this) { isVisible, top, right, bottom ->
                hideSystemUiOnLayout(isVisible, top, right, bottom)
            })
        }
    }

    private fun hideSystemUiOnLayout(isVisible: Boolean, top: Int, right: Int, bottom: Int) {
        if (!isVisible) {
            LogUtils.d("WebContainerDialog hideSystemUI")
            WindowUtils.hideSystemUI(window)
        }
    }

    private fun initWebView() {
        webView = findViewById(R.id.webview)
        webView?.settings?.run {
            javaScriptEnabled = true
            // LOAD_NO_CACHE makes every load fetch from the network instead of the HTTP cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            loadsImagesAutomatically = true
            domStorageEnabled = true
        }
        webView?.webViewClient = object : WebViewClient() {
            // Per-navigation error flag. onPageStarted resets it and either onReceivedError
            // overload sets it.
            private var hasError = false

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                view?.let {
                    // Each button needs both its option and matching history. For example,
                    // enableBackButton true with no back history leaves back disabled.
                    backButton?.isEnabled = options.enableBackButton && it.canGoBack()
                    forwardButton?.isEnabled = options.enableForwardButton && it.canGoForward()
                }
                if (!hasError) {
                    bottomBar?.let {
                        // After a clean load, a bar that an error had shown is hidden again if the
                        // options ask for it hidden. After a failed load it stays visible so the
                        // user can refresh or leave.
                        if (it.visibility == View.VISIBLE && options.hideBottomBar) {
                            bottomBar?.visibility = View.GONE
                        }
                    }
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                hasError = false
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // The bottom bar is forced visible on any load error so the navigation controls
                // stay reachable.
                bottomBar?.visibility = View.VISIBLE
                hasError = true
            }

            // Every branch returns true, so the WebView never navigates by itself. Blank URLs and
            // schemes that are neither handled by JsBridge nor http/https are dropped, and
            // http/https URLs are loaded explicitly.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                LogUtils.d("shouldOverrideUrlLoading, url = $url")
                if ((url.isNullOrBlank())) {
                    return true
                }
                val uri = Uri.parse(url)
                if (jsBridge.handleUrl(view, uri)) {
                    LogUtils.d("OmniSDK协议，拦截")
                    return true
                }
                if (TextUtils.equals(uri.scheme, "http") || TextUtils.equals(uri.scheme, "https")) {
                    view?.loadUrl(url)
                    return true
                }
                return true
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                // Older error overload, with the same handling as the request-based one above.
                super.onReceivedError(view, errorCode, description, failingUrl)
                bottomBar?.visibility = View.VISIBLE
                hasError = true
            }
        }
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: android.webkit.WebView?,
                filePathCallback: android.webkit.ValueCallback<Array<Uri>?>?,
                fileChooserParams: WebChromeClient.FileChooserParams?
            ): Boolean {
                LogUtils.d("onShowFileChooser")
                // A chooser is already open, so this request is swallowed without answering its
                // callback.
                if (this@WebContainerActivity.filePathCallback != null) {
                    LogUtils.d("Choosing file..")
                    return true
                }
                try {
                    fileChooserParams?.createIntent()?.let {
                        // The callback is stored only once an intent exists. CATEGORY_OPENABLE
                        // limits results to content that can be opened as a stream.
                        this@WebContainerActivity.filePathCallback = filePathCallback
                        it.addCategory(Intent.CATEGORY_OPENABLE)
                        startActivityForResult(it, REQ_CHOOSE_FILE)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // If starting the chooser throws, the stored callback is reset and the page is
                    // answered with null so its file input does not wait forever.
                    this@WebContainerActivity.filePathCallback = null
                    filePathCallback?.onReceiveValue(null)
                }
                return true
            }

            // Legacy file chooser callback; only logs the request.
            override fun openFileChooser(valueCallback: ValueCallback<Uri>, acceptType: String?, capture: String?) {
                LogUtils.d("openFileChooser, acceptType: $acceptType, acpture: $capture")
                if (legacyValueCallback != null) {
                    LogUtils.d("Choosing file..")
                }
            }
        }
    }

    private fun initSensor() {
        mRotation = windowManager.defaultDisplay.rotation
        sensorListener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent?) {
                // Rotation is compared on each accelerometer event. handleNotch updates mRotation,
                // so the margins are redone once per rotation change rather than on every event.
                if (mRotation != windowManager.defaultDisplay.rotation) {
                    handleNotch()
                }
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
        }
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    }


    override fun onWebEvent(url: Uri?, param: MutableMap<Any, Any>?) {
        kotlin.runCatching {
            if (!WebServerService.isServiceAlive()) return@runCatching
            // The Uri is sent as a string, so a null url arrives as the text "null". Failures in
            // the callback are caught and only printed.
            WebServerService.callback?.onEvent(url.toString(), param)
        }.onFailure {
            it.printStackTrace()
        }
    }

    override fun closeContainer() {
        // Finishing leads to onDestroy, which sends onWebClose to the service callback.
        this.finish()
    }

    private fun loadUrl(openUrl: String?) {
        // A null or blank URL is skipped, leaving the WebView empty.
        if (!(openUrl.isNullOrBlank())) {
            webView?.loadUrl(openUrl)
        }
    }

}
