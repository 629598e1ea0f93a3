/*
 * Hosts a full-screen WebView page for the SDK and lets the page and native code call each other.
 * The companion Launcher starts the activity with the options, URL and notch inset packed into an
 * intent bundle. A lifecycle adapter then attaches the caller's close callback and JS-bridge
 * listener to the live instance, which it keeps in a static field so callFunctionInJs can reach
 * it. On create the activity sets orientation and colors, builds either the PAY top bar or the
 * operation bar with its menu, configures the WebView and loads the URL unless the JS bridge
 * claims it. Pages call native code through the "callNativeFromWeb" handler, where a JSON "action"
 * picks a native reply or is forwarded to the listener; on destroy the WebView is torn down and
 * the close callback is called, then cleared.
 */
package com.wellevex.nosdk.web.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.os.Bundle
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.messenger.MessengerUtils
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.wellevex.common.keyboard.util.GlobalLayoutListener
import com.wellevex.common.utils.AppUtils
import com.wellevex.common.utils.ClassCheckUtils
import com.wellevex.common.utils.FastClick
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.NotchUtils
import com.wellevex.common.utils.WindowUtils
import com.wellevex.nosdk.OmniSdkApiManager
import com.wellevex.nosdk.R
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.EventParams
import com.wellevex.nosdk.callback.OnOmniWebJsBridgeCallListener
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.callback.OnSdkSingleCallback
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.net.SdkApi
import com.wellevex.nosdk.share.facebook.FacebookShareManager
import com.wellevex.nosdk.share.system.SystemShare
import com.wellevex.nosdk.utils.ActivityLifecycleAdapter
import com.wellevex.nosdk.utils.ResourceUtils2
import com.wellevex.nosdk.web.OmniUrl
import com.wellevex.nosdk.web.OmniWebOptions
import com.wellevex.nosdk.web.OmniWebOrientation
import com.wellevex.nosdk.web.OmniWebType
import com.wellevex.nosdk.web.OmniWebView
import com.wellevex.nosdk.web.WebContainerListener
import com.wellevex.nosdk.web.bean.OmniWebInterceptConfig
import com.wellevex.nosdk.web.cache.OmniWebResourceManager
import com.wellevex.nosdk.web.dialog.WebMenuDialog
import com.wellevex.nosdk.web.jsbridge.JsBridge
import com.wellevex.nosdk.web.listener.WebMenuListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Also serves as the WebContainerListener that the WebView layer uses to report bridge events and
 * to ask the container to close.
 */
class OmniWebActivity : Activity(), WebContainerListener {

    /**
     * Holds process-wide state, so at most one container is tracked at a time: a second open call
     * is ignored while one is launching or alive.
     */
    companion object Launcher {

        /**
         * Set by open before its coroutine runs and cleared after startActivity, so open calls
         * that arrive before the activity exists are rejected.
         */
        private var launching: Boolean = false

        /**
         * Assigned and cleared only by WebLifecycleCallbacks, not by the activity itself; a
         * non-null value means a container is created and not yet destroyed.
         */
        private var instance: OmniWebActivity? = null

        /**
         * Callers pass a close callback and a JS-bridge listener that are stored on the shared
         * lifecycle adapter and handed to the activity once it is created, because the Intent
         * carries only the parcelable options, the URL and the inset.
         */
        fun open(
            activity: Activity,
            url: OmniUrl,
            options: OmniWebOptions,
            onWebCloseCallback: OnSdkSingleCallback<String>?,
            onJSBridgeListener: OnOmniWebJsBridgeCallListener?,
        ) {
            // Either flag blocks a second container; the call returns silently with only a log
            // line, and neither callback is invoked.
            if (launching || instance != null) {
                LogUtils.d("OmniWeb is calling show or showing.")
                return
            }
            // Raised before the coroutine is launched so that a second open in the same
            // main-thread frame is already blocked.
            launching = true

            // The open event is logged before any launch work, so it is reported even when the
            // coroutine does nothing more.
            BiReporter.logWebviewEvent("open_webview", EventParams.factory.webSettingParams(url.url, options))
            // Runs on the main thread, which startActivity, registerActivityLifecycleCallbacks and
            // the WebView-cache setup below need.
            GlobalScope.launch(Dispatchers.Main) {
                // The resource cache is prepared only when the URL asks for request interception,
                // matching the cache mode that initWebView picks from the same flag.
                if (url.enableWebInterceptorRequest) {
                    OmniWebResourceManager.init(activity)
                    OmniWebResourceManager.checkAndUpdateAsync(activity.applicationContext, url.url)
                }

                // register activity lifecycle callbacks
                lifecycleCallbacks.setCloseCallback(null)
                // The adapter is a single shared object, so it is unregistered before it is
                // registered again. Without this, repeated opens would add it to the application
                // several times. Its close callback is cleared first so that the old value is not
                // left in place between the two calls.
                activity.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
                lifecycleCallbacks.setCloseCallback(onWebCloseCallback)
                activity.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
                // The listener is stored after registration but before startActivity, so
                // onActivityCreated already sees it when it copies it onto the new instance.
                lifecycleCallbacks.setJsBridgeListener(onJSBridgeListener)

                // Measured on the caller's activity, because the container's own window does not
                // exist yet; the value reaches the container through the intent.
                val notchSafeInset = NotchUtils.getNotchSafeInset(activity)
                // FULL_SENSOR is replaced by the caller's own requested orientation when that is
                // one of the six matched modes. For example, a caller fixed to
                // SCREEN_ORIENTATION_LANDSCAPE gets LANDSCAPE. Any other caller mode leaves
                // FULL_SENSOR. This assigns to the caller's options object itself, so the caller
                // sees the change too.
                if (options.orientation == OmniWebOrientation.FULL_SENSOR) {
                    when (activity.requestedOrientation) {
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> {
                            options.orientation = OmniWebOrientation.LANDSCAPE
                        }
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> {
                            options.orientation = OmniWebOrientation.PORTRAIT
                        }
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR -> {
                            options.orientation = OmniWebOrientation.SENSOR
                        }
                        ActivityInfo.SCREEN_ORIENTATION_NOSENSOR -> {
                            options.orientation = OmniWebOrientation.NO_SENSOR
                        }
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE -> {
                            options.orientation = OmniWebOrientation.SENSOR_LANDSCAPE
                        }
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT -> {
                            options.orientation = OmniWebOrientation.SENSOR_PORTRAIT
                        }
                    }
                }

                // onCreate reads back exactly these three keys from the nested "data" bundle, so a
                // renamed key here also has to be renamed there.
                var webIntent = Intent()
                webIntent.setClass(activity, OmniWebActivity::class.java)
                val data = Bundle()
                data.putParcelable("option", options)
                data.putParcelable("url", url)
                data.putInt("notchSafeInset", notchSafeInset)
                webIntent.putExtra("data", data)

                // Started from the caller's activity context, so the container joins the caller's
                // task.
                activity.startActivity(webIntent)

                // Cleared right after startActivity returns, before the new activity is created;
                // from then until onActivityCreated sets instance, neither guard blocks another
                // open.
                launching = false
            }
        }

        /**
         * Gives callers a way to push data into the page. If no container is alive, the callback
         * fails at once with code -1 and nothing is sent.
         */
        fun callFunctionInJs(data: String, callback: OnSdkCallback<String>?) {
            if (instance == null) {
                callback?.onFailed(-1, "The web is not open.")
                return
            }

            instance?.callFunctionInJs(data, callback)
        }

        /**
         * A single adapter shared by every open call; open registers and unregisters this same
         * object.
         */
        private val lifecycleCallbacks = WebLifecycleCallbacks()

        /**
         * Watches every activity in the application and acts only on this container. It copies the
         * stored callbacks onto the container on create and on start, and clears everything on
         * destroy.
         */
        class WebLifecycleCallbacks : ActivityLifecycleAdapter() {
            private var closeCallback: OnSdkSingleCallback<String>? = null
            private var jsBridgeListener: OnOmniWebJsBridgeCallListener? = null

            fun setCloseCallback(callback: OnSdkSingleCallback<String>?) {
                this.closeCallback = callback
            }

            fun setJsBridgeListener(listener: OnOmniWebJsBridgeCallListener?) {
                this.jsBridgeListener = listener
            }

            // Matches by comparing localClassName with this class's fully qualified name, then
            // records the activity as the live instance and gives it the pending listener and
            // close callback.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity.localClassName == "com.wellevex.nosdk.web.activity.OmniWebActivity") {
                    instance = activity as OmniWebActivity
                    instance?.setJsBridgeListener(jsBridgeListener)
                    instance?.setCloseCallback(closeCallback)
                }
            }

            // Repeats the create-time wiring on each start, so callbacks set while the container
            // was stopped are attached to it again.
            override fun onActivityStarted(activity: Activity) {
                if (activity.localClassName == "com.wellevex.nosdk.web.activity.OmniWebActivity") {
                    instance = activity as OmniWebActivity
                    instance?.setJsBridgeListener(jsBridgeListener)
                    instance?.setCloseCallback(closeCallback)
                }
            }

            // Clears the adapter's copies and the instance's fields before dropping instance. No
            // stored callback survives into the next open, and the static reference does not keep
            // the destroyed activity alive.
            override fun onActivityDestroyed(activity: Activity) {
                if (activity.localClassName == "com.wellevex.nosdk.web.activity.OmniWebActivity") {
                    closeCallback = null
                    jsBridgeListener = null
                    instance?.setJsBridgeListener(null)
                    instance?.setCloseCallback(null)
                    instance = null
                }
            }
        }

    }

    /**
     * Created with this activity, then set up in initWebView with the start URL and the optional
     * intercept rules; it decides which URLs belong to the SDK protocol instead of normal
     * navigation.
     */
    private val jsBridgeHandler = JsBridge(this)
    /**
     * Created lazily on the first "share_info" call, and only when the Facebook SDK class is
     * present; onActivityResult passes every result through it so share-dialog results reach their
     * callbacks.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Holds the pending Messenger share; onActivityResult request 2004 fires it.
     */
    private var activityResultListener: WebMenuListener? = null
    /**
     * Null when the intent carried no URL, in which case nothing is loaded and no host comparison
     * can succeed.
     */
    private var url: OmniUrl? = null
    /**
     * Receives JS-bridge actions that are not handled here, and the raw payload whenever a bridge
     * message fails to parse.
     */
    private var jsBridgeListener: OnOmniWebJsBridgeCallListener? = null
    /**
     * Invoked with an empty string from releaseWebView, then dropped so it runs only once per
     * container.
     */
    private var closeCallback: OnSdkSingleCallback<String>? = null

    // 顶部操作菜单容器
    private lateinit var viewContainer: ViewGroup
    /**
     * The operation-bar views are bound only for non-PAY containers. Any code that touches them
     * must first check that the type is not PAY, or it hits an uninitialized lateinit.
     */
    private lateinit var operationBar: RelativeLayout
    private lateinit var leftOperationContainer: FrameLayout
    private lateinit var rightOperationContainer: RelativeLayout

    private lateinit var backButton: Button
    private lateinit var moreButton: Button
    private lateinit var closeButton: Button

    /**
     * A lateinit bound in initWebView; onBackPressed, the click handlers and releaseWebView all
     * rely on onCreate having reached initWebView.
     */
    private lateinit var webView: OmniWebView
    private lateinit var errorView: View
    private var menuDialog: WebMenuDialog? = null
    /**
     * The last "config_info" payload from the page; its "share" and "refresh" ints decide whether
     * the menu items are enabled.
     */
    private var webConfig: JSONObject? = null
    /**
     * Starts as the opened URL without the platform parameter; the page can replace it through the
     * "share_url" action, and the share menu item sends it.
     */
    private var shareUrl = ""

    /**
     * The pending callback from onShowFileChooser. Its being non-null means a chooser is already
     * open, so a second request is refused until request 2003 returns.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Only ever read or cleared; nothing in this class assigns it.
     */
    private var fileCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Bound lazily on the first fullscreen video, then reused for later ones.
     */
    private var videoContainer: FrameLayout? = null

    /**
     * The notch depth in pixels passed by the launcher; 0 means no notch, and then no notch
     * margins are applied at all.
     */
    private var notchInset = 0
    private var hasNotch = false
    private var sensorManager: SensorManager? = null
    private var orientationListener: SensorEventListener? = null
    /**
     * Starts at -1, a value outside the Surface.ROTATION_* range, until initOrientationSensor
     * records the real rotation.
     */
    private var lastRotation = -1
    /**
     * Set by the page through "handle_close_event". When true, the close controls and back key
     * call window.__jsBeforeClose(1) in the page instead of finishing, and the page then has to
     * send "close" to end the container.
     */
    private var replaceCloseEvent = false

    /**
     * Replaced in onCreate by the options from the intent; the default instance is used only when
     * the bundle lacks them.
     */
    private var options: OmniWebOptions = OmniWebOptions()

    /**
     * Order matters here: the options must be read before the layout is chosen, initViews must run
     * before initWebView, and initWebView must run before handleNotch, which reads layout params
     * of views bound in initViews.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each key is read from the same nested bundle. A missing "data" bundle gives default
        // options, a null URL and an inset of 0.
        this.options = intent.extras?.getBundle("data")?.getParcelable<OmniWebOptions>("option") ?: OmniWebOptions()
        this.url = intent.extras?.getBundle("data")?.getParcelable<OmniUrl>("url")
        notchInset = intent.extras?.getBundle("data")?.getInt("notchSafeInset") ?: 0
        // Any non-zero inset counts as a notch, so a device that reports 0 gets no notch handling
        // at all.
        hasNotch = notchInset != 0

        // Maps the option one to one onto the platform constant; this includes FULL_SENSOR, which
        // the launcher may already have narrowed to the caller's mode.
        when (this.options.orientation) {
            OmniWebOrientation.LANDSCAPE -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
            OmniWebOrientation.PORTRAIT -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            OmniWebOrientation.SENSOR -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
            OmniWebOrientation.NO_SENSOR -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
            }
            OmniWebOrientation.SENSOR_LANDSCAPE -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
            OmniWebOrientation.SENSOR_PORTRAIT -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
            OmniWebOrientation.FULL_SENSOR -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
            }
        }

        // The window background is painted from options.backgroundColor. A value that
        // Color.parseColor rejects, such as an empty string or "red1", falls back to white.
        window?.let {
            var colorInt = Color.WHITE
            colorInt = try {
                Color.parseColor(options.backgroundColor)
            } catch (ex: Exception) {
                ex.printStackTrace()
                Color.WHITE
            }
            it.setBackgroundDrawable(ColorDrawable(colorInt))
        }
        // The same layout serves both modes; initViews makes visible either the PAY bar or the
        // operation bar.
        setContentView(R.layout.n_sdk_dialog_omni_web_container)
        initViews()
        initWebView()

        // PAY containers skip notch handling entirely. Others install the rotation watcher and
        // apply margins for the current rotation, but only when a notch inset was measured.
        if (this.options.type != OmniWebType.PAY) {
            if (hasNotch) {
                initOrientationSensor()
                handleNotch(windowManager.defaultDisplay.rotation)
            }
        }
    }

    /**
     * Registers the accelerometer only while the container is started. sensorManager stays null
     * when no notch was found, so the safe call makes this a no-op then.
     */
    override fun onStart() {
        super.onStart()
        if (this.options.type != OmniWebType.PAY) {
            sensorManager?.registerListener(
                orientationListener,
                sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL
            )
        }
    }

    /**
     * Pairs with onStart, so the listener never runs while the activity is stopped.
     */
    override fun onStop() {
        super.onStop()
        if (this.options.type != OmniWebType.PAY) {
            sensorManager?.unregisterListener(orientationListener)
        }
    }

    /**
     * releaseWebView runs before super.onDestroy, while the views and the WebView are still valid.
     */
    override fun onDestroy() {
        releaseWebView()
        super.onDestroy()
    }

    /**
     * Only PAY containers with enableWebBack respond to the back key. For every other container
     * the key is consumed and does nothing.
     */
    override fun onBackPressed() {
        if (options.type != OmniWebType.PAY) {
            return
        }

        if (!options.enableWebBack) {
            return
        }

        // Web history is used up first; for example, after two in-page navigations, two presses go
        // back and only a third reaches the close logic.
        if (webView.canGoBack()) {
            webView.goBack()
            return
        }

        // With no history left, a page that took over closing gets the same __jsBeforeClose(1)
        // call as the close button, and the activity stays open.
        if (replaceCloseEvent) {
            webView.evaluateJavascript("window.__jsBeforeClose(1)") { result ->
                LogUtils.e(result)
            }

            return
        }

        super.onBackPressed()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    /**
     * System bars are hidden again after the window regains focus, for example once a dialog or
     * chooser closes. The call is posted after a short delay on the decor view, not made
     * immediately.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            window.decorView.postDelayed({
                hideSystemUi()
            }, 100)
        }
    }

    /**
     * Routes results from the two requests this activity starts: 2003 from the file chooser and
     * 2004 from the Messenger share.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result first goes through the Facebook CallbackManager, which is how a ShareDialog
        // result reaches the callback registered in shareContent.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The WebView receives a one-element array with the picked Uri, or null for cancel or
            // no data. Null is the documented WebView way to end a chooser request without a file.
            2003 -> {
                if (resultCode == RESULT_OK) {
                    LogUtils.d("File choose Uri: ${data?.data?.path}")
                    val uri = data?.data
                    if (uri != null) {
                        filePathCallback?.onReceiveValue(arrayOf(uri))
                    } else {
                        filePathCallback?.onReceiveValue(null)
                    }
                } else {
                    filePathCallback?.onReceiveValue(null)
                    fileCallback?.onReceiveValue(null)
                }

                // Both callbacks are cleared on every result, so onShowFileChooser accepts a new
                // request afterwards.
                filePathCallback = null
                fileCallback = null
            }

            // Reports Messenger-share success whatever the result code is, because the listener
            // sends code 0 without reading resultCode.
            2004 -> {
                this.activityResultListener?.onAction()
            }
        }
    }

    /**
     * Bridge events from the WebView layer are serialized from the parameter map into a JSON
     * string for the listener. A map that JSONObject cannot convert is caught and only printed.
     */
    override fun onWebEvent(url: Uri?, param: MutableMap<Any, Any>?) {
        try {
            this.jsBridgeListener?.let {
                it.onJsCall(JSONObject(param).toString())
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    /**
     * Called by the WebView layer when the page asks the container to close.
     */
    override fun closeContainer() {
        finish()
    }

    /**
     * Called by the lifecycle adapter; this field is how the activity reaches the listener the
     * launcher was given.
     */
    fun setJsBridgeListener(listener: OnOmniWebJsBridgeCallListener?) {
        this.jsBridgeListener = listener
    }

    fun setCloseCallback(callback: OnSdkSingleCallback<String>?) {
        this.closeCallback = callback
    }

    private fun hideSystemUi() {
        WindowUtils.hideSystemUI(window)
    }

    /**
     * Does not register anything; onStart registers the listener with the manager obtained here.
     * Only rotation changes matter, so each accelerometer event just compares the display rotation
     * with the last value seen.
     */
    private fun initOrientationSensor() {
        lastRotation = windowManager.defaultDisplay.rotation
        orientationListener = object : SensorEventListener {
            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
            }

            override fun onSensorChanged(event: SensorEvent) {
                // Many sensor events arrive for one rotation, but handleOrientationChange runs
                // once per change: rotating from ROTATION_0 to ROTATION_90 fires it once with
                // ROTATION_90.
                if (lastRotation != windowManager.defaultDisplay.rotation) {
                    lastRotation = windowManager.defaultDisplay.rotation
                    handleOrientationChange(lastRotation)
                }
            }
        }

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    }

    /**
     * Moves the notch margins to the new edge, and if a fullscreen video is showing, clears that
     * container's margins so the video fills the screen in the new rotation.
     */
    private fun handleOrientationChange(rotation: Int) {
        LogUtils.d("onOrientationChanged $rotation")
        handleNotch(rotation)

        // video container margin handle
        var videoLayoutParams: FrameLayout.LayoutParams? = null
        // Only a visible video container with FrameLayout params is adjusted; otherwise
        // videoLayoutParams stays null and both following steps do nothing.
        if (videoContainer?.visibility == View.VISIBLE) {
            val params = videoContainer?.layoutParams
            if (params is FrameLayout.LayoutParams) {
                videoLayoutParams = params
            }
        }

        videoLayoutParams?.setMargins(0, 0, 0, 0)

        videoLayoutParams?.let {
            LogUtils.d("setVideoContainer margin => 0")
            videoContainer?.layoutParams = it
        }
    }

    /**
     * Puts the notch inset on the side where the notch sits for the given rotation. With
     * openSafeMargin the whole content container is shifted; otherwise only the operation bar is,
     * and the page learns the safe area through "device_info".
     */
    private fun handleNotch(rotation: Int) {
        LogUtils.d("handleNotch")
        if (options.openSafeMargin) {
            var viewParams = viewContainer.layoutParams as FrameLayout.LayoutParams
            // ROTATION_90 puts the inset on the left and ROTATION_270 on the right; any other
            // rotation, ROTATION_180 included, puts it on top. With an inset of 80 and ROTATION_90
            // the margins become (80, 0, 0, 0).
            when (rotation) {
                Surface.ROTATION_90 -> {
                    viewParams.setMargins(notchInset, 0, 0, 0)
                }
                Surface.ROTATION_270 -> {
                    viewParams.setMargins(0, 0, notchInset, 0)
                }
                else -> {
                    viewParams.setMargins(0, notchInset, 0, 0)
                }
            }
            viewContainer.layoutParams = viewParams
        } else {
            // Here ROTATION_180 clears all margins, unlike the openSafeMargin branch. operationBar
            // is bound only for non-PAY containers, and handleNotch is reached only for them.
            var operationBarParams = operationBar.layoutParams as RelativeLayout.LayoutParams
            when (rotation) {
                Surface.ROTATION_90 -> {
                    operationBarParams.setMargins(notchInset, 0, 0, 0)
                }
                Surface.ROTATION_180 -> {
                    operationBarParams.setMargins(0, 0, 0, 0)
                }
                Surface.ROTATION_270 -> {
                    operationBarParams.setMargins(0, 0, notchInset, 0)
                }
                else -> {
                    operationBarParams.setMargins(0, notchInset, 0, 0)
                }
            }
            operationBar.layoutParams = operationBarParams
        }
    }

    /**
     * Binds the chrome for one of two modes. PAY shows a title bar with close and refresh, while
     * every other type shows the operation bar with back, more and close. Both modes then set up
     * the error view and a keyboard watcher.
     */
    private fun initViews() {
        viewContainer = findViewById(R.id.view_container)

        if (options.type == OmniWebType.PAY) {
            val payContainerView = findViewById<ViewGroup>(R.id.pay_container)
            payContainerView.visibility = View.VISIBLE
            val topBarColor = options.topBarColor
            // Colors of one character or fewer are skipped; a longer string that parseColor
            // rejects is swallowed, and the layout's background stays.
            if (topBarColor.length > 1) {
                var colorInt: Int? = null
                try {
                    colorInt = Color.parseColor(topBarColor)
                } catch (ex: Exception) {
                }

                if (colorInt != null) {
                    payContainerView.background = ColorDrawable(colorInt)
                }
            }
            // The PAY close button follows the same rule as the back key: the page's
            // __jsBeforeClose hook if it asked for one, otherwise finish.
            findViewById<View>(R.id.pay_close).setOnClickListener {
                if (replaceCloseEvent) {
                    webView.evaluateJavascript("window.__jsBeforeClose(1)") { result ->
                        LogUtils.e(result)
                    }
                } else {
                    finish()
                }
            }

            findViewById<View>(R.id.pay_refresh).setOnClickListener {
                // FastClick.isFastClick() gates the reload, so a rapid repeated tap is ignored
                // rather than reloading twice.
                if (!FastClick.isFastClick()) {
                    LogUtils.e("no fast click")
                    webView.reload()
                }
            }

            val payTitle = findViewById<TextView>(R.id.pay_title)
            payTitle.text = ResourceUtils2.getString(R.string.n_sdk_recharge)
            // The title color follows the same length check and silent parse fallback as the
            // top-bar color.
            options.titleColor.let {
                if (it.length > 1) {
                    var colorInt: Int? = null
                    try {
                        colorInt = Color.parseColor(it)
                    } catch (ex: Exception) {
                    }

                    if (colorInt != null) {
                        payTitle.setTextColor(colorInt)
                    }
                }
            }
        } else {
            operationBar = findViewById(R.id.operation_bar)
            leftOperationContainer = findViewById(R.id.left_operation_menu_container)
            rightOperationContainer = findViewById(R.id.right_operation_menu_container)

            backButton = findViewById(R.id.iv_back_click_area)
            moreButton = findViewById(R.id.iv_more_click_area)
            closeButton = findViewById(R.id.iv_close_click_area)

            operationBar.visibility = View.VISIBLE

            // Without enableWebBack the back button gets no listener, and onPageFinished never
            // shows its container.
            if (options.enableWebBack) {
                backButton.setOnClickListener {
                    if (webView.canGoBack()) {
                        webView.goBack()
                        // After going back, the container is hidden when no history remains;
                        // onPageFinished shows it again once a new page adds history.
                        if (!webView.canGoBack()) {
                            leftOperationContainer.visibility = View.GONE
                        }
                    }
                }
            }

            // The same close rule as the PAY bar and the back key: defer to the page's hook when
            // replaceCloseEvent is set.
            closeButton.setOnClickListener {
                if (replaceCloseEvent) {
                    webView.evaluateJavascript("window.__jsBeforeClose(1)") { result ->
                        LogUtils.e(result)
                    }
                } else {
                    finish()
                }
            }

            // The dialog is built on first tap and reused. Config arriving later is applied to it
            // through applyWebConfig instead of rebuilding it.
            moreButton.setOnClickListener {
                if (menuDialog == null) {
                    menuDialog = WebMenuDialog(this).apply {
                        val menuItems = arrayListOf<WebMenuDialog.MenuItem>()

                        // An item is enabled unless webConfig holds "share" as 0. When no config
                        // has arrived, webConfig?.optInt gives null, and null != 0 makes it
                        // enabled.
                        if (options.showShareMenuItem) {
                            val shareMenuItem = WebMenuDialog.MenuItem(
                                "share",
                                R.drawable.n_sdk_web_ic_share_selector,
                                webConfig?.optInt("share") != 0,
                            ) {
                                // Shares shareUrl as read at tap time, so a URL set later through
                                // "share_url" is used.
                                dismiss()
                                shareUrl.let {
                                    LogUtils.d("share url = $it")
                                    SystemShare.shareText(this@OmniWebActivity, it, "")
                                }
                            }

                            menuItems.add(shareMenuItem)
                        }

                        // Enabled by the same rule, using the "refresh" key.
                        if (options.showRefreshMenuItem) {
                            val refreshMenuItem = WebMenuDialog.MenuItem(
                                "refresh",
                                R.drawable.n_sdk_web_ic_refresh_selector,
                                webConfig?.optInt("refresh") != 0,
                            ) {
                                dismiss()
                                webView.reload()
                            }

                            menuItems.add(refreshMenuItem)
                        }

                        setMenuItems(menuItems)
                    }
                }
                // Shown even if both options are off, although the button that triggers this is
                // hidden in that case.
                menuDialog?.show()
            }

            // With neither menu item enabled, the more button, its icon and the separator are
            // hidden, and the close icon's end margin is set equal to its start margin so it sits
            // evenly on its own.
            if (!(options.showRefreshMenuItem || options.showShareMenuItem)) {
                moreButton.visibility = View.GONE
                findViewById<View>(R.id.iv_more).visibility = View.GONE
                findViewById<View>(R.id.view_split_line).visibility = View.GONE
                val imageView = findViewById<View>(R.id.iv_close)
                val params = imageView.layoutParams as MarginLayoutParams
                params.marginEnd = params.marginStart
                imageView.layoutParams = params
            }
        }

        // Shared by both modes; the WebView client toggles it against the WebView on load errors.
        errorView = findViewById(R.id.view_error)
        val errorText = findViewById<TextView>(R.id.tv_page_error)
        errorText.text = ResourceUtils2.getString(R.string.n_sdk_web_page_not_found)

        // Watches layout on the decor view and hides the system bars again once the soft keyboard
        // closes, since the keyboard can bring them back.
        val activityRootView: View = window.decorView
        activityRootView.viewTreeObserver.addOnGlobalLayoutListener(
            GlobalLayoutListener(activityRootView) { wasKeyboardShow, keyboardHeightInPx, widthInPx, heightInPx ->
                if (wasKeyboardShow == false) {
                    LogUtils.d("OmniWebActivity hideSystemUI")
                    WindowUtils.hideSystemUI(window)
                }
            }
        )
    }

    /**
     * Connects page-load events to the error view and the back button, lets the JS bridge claim
     * URLs, sets the cache mode and user agent, and adds fullscreen video and file-chooser
     * support. It then loads the start URL.
     */
    private fun initWebView() {
        webView = findViewById(R.id.webview)
        webView.onWebViewEventListener = (
            object : OmniWebView.WebViewEventListener {
                // Tracks whether the current load failed. onPageStarted resets it, onReceivedError
                // sets it, and onPageFinished reads it.
                private var hasError = false
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    LogUtils.d("onPageStarted, url = $url")
                    hasError = false

                    if (url != null) {
                        BiReporter.logWebviewEvent("load_webpage", EventParams.factory.loadUrlParams(url))
                    }
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    LogUtils.d("onPageFinished, url = $url")

                    // A failed load still calls onPageFinished; checking the flag keeps the error
                    // view up instead of showing the broken page.
                    if (!hasError) {
                        if (webView.visibility == View.INVISIBLE) {
                            webView.visibility = View.VISIBLE
                        }

                        if (errorView.visibility == View.VISIBLE) {
                            errorView.visibility = View.GONE
                        }

                        if (url != null) {
                            BiReporter.logWebviewEvent(
                                "load_webpage_suc",
                                EventParams.factory.loadTypeParams(
                                    url,
                                    this@OmniWebActivity.url?.enableWebInterceptorRequest == true && OmniWebResourceManager.isLoaded(url)
                                )
                            )
                        }
                    }
                    // The back-button container exists only outside PAY, and is shown only when
                    // the finished page has history.
                    if (options.type != OmniWebType.PAY && options.enableWebBack) {
                        leftOperationContainer.visibility = if (view != null && view.canGoBack()) View.VISIBLE else View.GONE
                    }
                }

                // The WebView is made INVISIBLE rather than GONE, and onPageFinished restores it
                // only from INVISIBLE.
                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    if (errorView.visibility == View.GONE) {
                        LogUtils.d("show error view")
                        errorView.visibility = View.VISIBLE
                        webView.visibility = View.INVISIBLE
                    }
                    hasError = true

                    LogUtils.e("onReceivedError, url = $failingUrl")

                    if (failingUrl != null) {
                        BiReporter.logWebviewEvent(
                            "load_webpage_fail",
                            EventParams.factory.loadTypeResultParams(
                                failingUrl,
                                this@OmniWebActivity.url?.enableWebInterceptorRequest == true && OmniWebResourceManager.isLoaded(failingUrl),
                                errorCode,
                                description ?: ""
                            )
                        )
                    }
                }

                // Returning true stops the WebView from navigating. Blank URLs and URLs the bridge
                // handled stop here; anything else loads normally.
                override fun shouldOverrideUrl(view: WebView?, url: String?): Boolean {
                    LogUtils.d("shouldOverrideUrlLoading, url = $url")
                    if (url.isNullOrBlank()) {
                        return true
                    }

                    val uri = Uri.parse(url)
                    return if (jsBridgeHandler.handleUrl(view, uri)) {
                        LogUtils.d("OmniSDK协议，拦截")
                        true
                    } else {
                        false
                    }
                }
            }
        )
        // The bridge gets the start URL and, only when interceptConfig is non-blank, the parsed
        // intercept rules; a blank config passes null.
        jsBridgeHandler.setup(
            this.url?.url,
            if (this.options.interceptConfig.isNotBlank()) OmniWebInterceptConfig.parse(this.options.interceptConfig) else null
        )

        val webSettings = webView.settings
        // With interception on, cached pages are preferred and the network is the fallback;
        // otherwise the HTTP cache is bypassed.
        if (this.url?.enableWebInterceptorRequest == true) {
            webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        } else {
            webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        }
        webSettings.domStorageEnabled = true
        webSettings.allowFileAccess = true
        // The existing user agent is kept and a token with the SDK version is appended, so pages
        // can tell they run inside this container.
        webSettings.userAgentString += " OmniSDK:${OmniSdkApiManager.sdkVersion}"
        LogUtils.e("useragent, ua = ${webSettings.userAgentString}")

        webView.setWebChromeClient(
            object : WebChromeClient() {
                // Leaving fullscreen video empties the video container and shows the WebView
                // again.
                override fun onHideCustomView() {
                    super.onHideCustomView()
                    LogUtils.e("onHideCustomView")
                    videoContainer?.removeAllViews()
                    webView.visibility = View.VISIBLE
                    videoContainer?.visibility = View.GONE
                }

                // Fullscreen video is placed in a separate container, and the WebView is hidden.
                // Which margin gets a one-pixel value depends on the notch and the rotation;
                // handleOrientationChange later resets it to zero on rotation.
                override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                    super.onShowCustomView(view, callback)
                    LogUtils.e("onShowCustomView")
                    if (view == null) {
                        return
                    }

                    if (videoContainer == null) {
                        videoContainer = findViewById(R.id.video_container)
                    }

                    // A safe cast: if the params are not FrameLayout params, the margin calls are
                    // skipped and null is assigned back.
                    var videoLayoutParams = videoContainer?.layoutParams as? FrameLayout.LayoutParams

                    if (hasNotch) {
                        when (windowManager.defaultDisplay.rotation) {
                            Surface.ROTATION_90 -> {
                                videoLayoutParams?.setMargins(1, 0, 0, 0)
                            }
                            Surface.ROTATION_270 -> {
                                videoLayoutParams?.setMargins(0, 0, 1, 0)
                            }
                            else -> {
                                videoLayoutParams?.setMargins(0, 1, 0, 0)
                            }
                        }
                    } else {
                        videoLayoutParams?.setMargins(0, 0, 0, 1)
                    }

                    videoContainer?.layoutParams = videoLayoutParams
                    videoContainer?.addView(view)

                    webView.visibility = View.GONE
                    videoContainer?.visibility = View.VISIBLE
                }

                // Returning true tells the WebView the request is taken. The callback is stored
                // before the chooser starts and completed in onActivityResult for request 2003.
                override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                    LogUtils.d("onShowFileChooser")
                    // While one chooser is pending, a new request returns true without answering
                    // its callback.
                    if (this@OmniWebActivity.filePathCallback != null) {
                        LogUtils.d("Choosing file..")
                        return true
                    }
                    try {
                        val chooserIntent: Intent? = fileChooserParams?.createIntent()
                        if (chooserIntent != null) {
                            // Stored only when an intent could be created. If createIntent returns
                            // null, the request is taken but neither stored nor answered.
                            this@OmniWebActivity.filePathCallback = filePathCallback
                            chooserIntent.addCategory(Intent.CATEGORY_OPENABLE)
                            startActivityForResult(chooserIntent, 2003)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // If the chooser cannot start, the pending state is cleared and the
                        // request ends with null, so the page is not left waiting.
                        this@OmniWebActivity.filePathCallback = null
                        filePathCallback?.onReceiveValue(null)
                    }
                    return true
                }

                // Serves only the older single-Uri chooser signature. It logs and never stores or
                // answers the callback.
                override fun openFileChooser(valueCallback: ValueCallback<Uri?>?, acceptType: String?, capture: String?) {
                    LogUtils.d("openFileChooser, acceptType: $acceptType, acpture: $capture")
                    if (this@OmniWebActivity.fileCallback != null) {
                        LogUtils.d("Choosing file..")
                    }
                }
            }
        )

        // Every page-to-native call arrives under this name and is dispatched by handleJsCall.
        webView.registerHandler("callNativeFromWeb") { data, function ->
            handleJsCall(data, function)
        }

        url?.let {
            shareUrl = it.url

            val loadWebUrl = if (it.appendAndroidPlatformParam) {
                if (it.url.contains("?")) {
                    "${it.url}&platform=android"
                } else {
                    "${it.url}?platform=android"
                }
            } else {
                it.url
            }
            // The URL is recorded and the intercept flag set before loadUrl, so the first request
            // already follows them.
            webView.recordUrl(loadWebUrl)
            webView.setEnableInterceptRequest(it.enableWebInterceptorRequest)

            LogUtils.d("loadWebUrl=$loadWebUrl")
            val uri = Uri.parse(loadWebUrl)

            // A start URL in the SDK protocol is handed to the bridge and never loaded into the
            // WebView.
            if (jsBridgeHandler.handleUrl(webView, uri)) {
                LogUtils.d("OmniSDK协议，拦截")
            } else {
                webView.loadUrl(loadWebUrl)
            }
        }
    }

    /**
     * Expects {"action": ..., "data": {...}}. Some actions answer through function and some only
     * forward to the listener; for those the page's callback may never be called.
     */
    private fun handleJsCall(data: String?, function: CallBackFunction) {
        LogUtils.d("callNativeFromWeb, data = $data")
        // Null or blank input returns without calling function, so the page's callback stays
        // unanswered.
        if (data.isNullOrBlank()) {
            return
        }

        try {
            val jsonObject = JSONObject(data)
            val messageObj = jsonObject.optJSONObject("data")
            // optString gives "" when "action" is missing, which falls through to the else branch
            // and is forwarded to the listener.
            when (jsonObject.optString("action")) {
                "common_info" -> {
                    function.onCallBack(buildCommonInfo())
                }

                "login_info" -> {
                    function.onCallBack(buildLoginInfo())
                }

                "device_info" -> {
                    sendDeviceInfo(function)
                }

                "share_info" -> {
                    // Without the Facebook SDK on the classpath, share requests are refused with
                    // code 2 before any of its classes are touched.
                    if (!ClassCheckUtils.classIsExist("com.facebook.CallbackManager")) {
                        sendResult(2, function, null)
                        return
                    }

                    if (callbackManager == null) {
                        callbackManager = CallbackManager.Factory.create()
                    }

                    // optInt gives 0 for a missing "type", so type is null only when "data" is
                    // missing, and a share without a type becomes a system share.
                    val type: Int? = messageObj?.optInt("type")
                    val title = messageObj?.optString("title") ?: ""
                    val link = messageObj?.optString("link") ?: ""

                    if (type != null) {
                        shareContent(type, title, link, function)
                    } else {
                        sendResult(2, function, null)
                    }
                }

                "check_app_did_install" -> {
                    // Only types 1 and 2 are answered; any other type, or a missing "data" object,
                    // leaves the callback without a reply.
                    val type: Int? = messageObj?.optInt("type")
                    if (type != null) {
                        checkAppInstalled(type, function)
                    }
                }

                "pay" -> {
                    // The page gets an empty reply at once, and the listener receives the full raw
                    // message to handle the payment.
                    function.onCallBack(null)
                    this.jsBridgeListener?.let {
                        it.onJsCall(data)
                    }
                }

                "log_event" -> {
                    logEvent(messageObj)
                }

                "show_pay_refresh" -> {
                    // Pay-bar actions are ignored outside PAY containers, where the pay views are
                    // not shown.
                    if (options.type == OmniWebType.PAY) {
                        findViewById<View>(R.id.pay_refresh).visibility = View.VISIBLE
                    }
                }

                "set_pay_title" -> {
                    if (options.type == OmniWebType.PAY) {
                        findViewById<TextView>(R.id.pay_title).text = messageObj?.optString("title")
                    }
                }

                "hide_pay_refresh" -> {
                    if (options.type == OmniWebType.PAY) {
                        findViewById<View>(R.id.pay_refresh).visibility = View.GONE
                    }
                }

                "open_web" -> {
                    // optString returns "" for a missing key, so an empty url still reaches
                    // goToOutsideWeb; only a missing "data" object skips it.
                    val url = messageObj?.optString("url")

                    if (url != null) {
                        AppUtils.goToOutsideWeb(this, url)
                    }
                }

                "handle_close_event" -> {
                    // Anything but an explicit boolean true, including a missing "data" object,
                    // turns the page's close hook off.
                    this.replaceCloseEvent = messageObj?.optBoolean("replace", false) == true
                }

                "close" -> {
                    finish()
                }

                "config_info" -> {
                    applyWebConfig(messageObj)
                }

                "share_url" -> {
                    // Reads "data" from the top-level object as a plain string. When "data" is
                    // missing, the current shareUrl is kept.
                    this.shareUrl = jsonObject.optString("data", this.shareUrl)
                }

                "get_web_auth_token" -> {
                    requestWebAuthToken(messageObj, function)
                }

                else -> {
                    // Unknown actions are passed on as the raw JSON string without a reply on
                    // function.
                    this.jsBridgeListener?.let {
                        it.onJsCall(data)
                    }
                }
            }
        } catch (ex: Exception) {
            // Malformed JSON or a failing handler lands here, and the raw message is forwarded to
            // the listener.
            ex.printStackTrace()
            this.jsBridgeListener?.let {
                it.onJsCall(data)
            }
        }
    }

    /**
     * Expects {"log_type": name, "data": {...}}; missing fields arrive as an empty name or a null
     * object.
     */
    private fun logEvent(data: JSONObject?) {
        if (data == null) {
            return
        }

        val logType = data.optString("log_type")
        BiReporter.logWebviewJson(logType, data.optJSONObject("data"))
    }

    /**
     * Only a page on the opened host with a logged-in user triggers the token request. Every
     * failure path answers with code 1000 and an empty token, and success answers with code 0 and
     * the token.
     */
    private fun requestWebAuthToken(data: JSONObject?, function: CallBackFunction) {
        val flag = data?.optString("flag", "")
        // The host check comes before the user lookup, so a page on another site gets the 1000
        // reply with no network call made.
        val user = if (isOpenedSite()) AppDataStore.getInstance().getCurrentUser() else null
        if (user == null) {
            function.onCallBack(buildWebAuthInfo())
            return
        }

        SdkApi.queryAuthToken(user, flag, object : SdkApi.ApiCallback {
            override fun onSuccess2(data: JSONObject?) {
                val token = data?.optString("webAuthToken")
                // A success with a blank or missing token is answered like a failure.
                if (!token.isNullOrBlank()) {
                    val jsonObject = JSONObject()
                    jsonObject.put("code", 0)
                    val payload = JSONObject()
                    payload.put("webAuthToken", token)
                    jsonObject.put("data", payload)
                    function.onCallBack(jsonObject.toString())
                    return
                }

                function.onCallBack(buildWebAuthInfo())
            }

            override fun onFailure(code: Int, msg: String?) {
                function.onCallBack(buildWebAuthInfo())
            }
        })
    }

    /**
     * The shared failure reply: {"code":1000,"data":{"webAuthToken":""}}.
     */
    fun buildWebAuthInfo(): String {
        val jsonObject = JSONObject()
        jsonObject.put("code", 1000)

        val payload = JSONObject()
        payload.put("webAuthToken", "")
        jsonObject.put("data", payload)

        return jsonObject.toString()
    }

    /**
     * Called through the launcher. The page's handler result goes to the callback's onSuccess, and
     * no failure path is reported from here.
     */
    fun callFunctionInJs(param: String, callback: OnSdkCallback<String>?) {
        LogUtils.d("callFunctionInJs, param = $param")
        webView.callHandler("callFunctionInJs", param) { data ->
            LogUtils.d("Call function in js, and data = $data")
            callback?.onSuccess(data)
        }
    }

    /**
     * Stores the config for a menu built later and updates an existing menu. This uses a stricter
     * rule than menu creation: only a value of exactly 1 enables an item, so a missing key or a
     * null config disables both.
     */
    private fun applyWebConfig(config: JSONObject?) {
        this.webConfig = config

        val dialog = menuDialog
        if (dialog != null) {
            val shareMenuEnabled = config != null && config.optInt("share") == 1
            val refreshMenuEnabled = config != null && config.optInt("refresh") == 1
            val shareMenuItem = dialog.findMenuItem("share")
            shareMenuItem?.enableMenuItem = shareMenuEnabled
            val refreshMenuItem = dialog.findMenuItem("refresh")
            refreshMenuItem?.enableMenuItem = refreshMenuEnabled

            // The items are passed back even when findMenuItem returned null for an option that
            // was hidden at creation.
            dialog.updateMenuItem(shareMenuItem)
            dialog.updateMenuItem(refreshMenuItem)

            dialog.refreshMenu()
        }
    }

    /**
     * Wraps the SDK's base request parameters in the standard {"code":0,"data":...} reply.
     */
    private fun buildCommonInfo(): String {
        val jsonObject = JSONObject()
        jsonObject.put("code", 0)
        jsonObject.put("data", JSONObject(SdkApi.buildBaseParams()))
        return jsonObject.toString()
    }

    /** True while the page shown is on the host that this container was opened with. */
    private fun isOpenedSite(): Boolean {
        // Both URLs must have a host and the hosts must match exactly; a subdomain differs, while
        // paths and queries are ignored. A null start URL or a WebView with no URL returns false.
        val host = Uri.parse(url?.url ?: return false).host
        return host != null && host == Uri.parse(webView.url ?: return false).host
    }

    // A page of another site is answered as if no player were logged in.
    private fun buildLoginInfo(): String {
        // With a user, replies with code 0 and token, account id, global id, game id and login
        // channel; without one, replies with code 1000 and an empty object.
        val user = if (isOpenedSite()) AppDataStore.getInstance().getCurrentUser() else null
        val jsonObject = JSONObject()
        if (user == null) {
            jsonObject.put("code", 1000)
            jsonObject.put("data", JSONObject())
            return jsonObject.toString()
        }

        jsonObject.put("code", 0)
        val data = JSONObject()
        data.put("token", user.getToken())
        data.put("aid", user.getAccountId())
        data.put("gid", user.getGlobalId())
        data.put("gameId", GameConfig.gameId)
        data.put("channel", user.getLoginChannel())
        jsonObject.put("data", data)
        return jsonObject.toString()
    }

    /**
     * Reports the safe-area insets as four edge values plus the display density as scale. It
     * always answers with code 0, and all insets are zero when no notch was found.
     */
    private fun sendDeviceInfo(function: CallBackFunction) {
        val data = JSONObject()
        var safeAreaTop = 0
        var safeAreaLeft = 0
        var safeAreaRight = 0
        var safeAreaBottom = 0

        // Insets are reported only when the native side did not already shift the whole content
        // container, leaving the page to avoid the notch itself. With an inset of 80 and
        // ROTATION_270, safeAreaRight is 80 and the other three are 0.
        if (!options.openSafeMargin && hasNotch) {
            when (windowManager.defaultDisplay.rotation) {
                Surface.ROTATION_90 -> {
                    safeAreaLeft = notchInset
                }
                Surface.ROTATION_270 -> {
                    safeAreaRight = notchInset
                }
                // Unlike handleNotch, ROTATION_180 is reported as a bottom inset.
                Surface.ROTATION_180 -> {
                    safeAreaBottom = notchInset
                }
                else -> {
                    safeAreaTop = notchInset
                }
            }
        }

        data.put("safeAreaTop", safeAreaTop)
        data.put("safeAreaLeft", safeAreaLeft)
        data.put("safeAreaRight", safeAreaRight)
        data.put("safeAreaBottom", safeAreaBottom)

        data.put("scale", resources.displayMetrics.density)

        sendResult(0, function, data)
    }

    /**
     * Here code 1 means installed and 0 means not installed, which differs from the share replies,
     * where 0 means success.
     */
    private fun checkAppInstalled(type: Int, function: CallBackFunction) {
        when (type) {
            1 -> {
                if (FacebookShareManager.isFacebookInstalled(this)) {
                    sendResult(1, function, null)
                } else {
                    sendResult(0, function, null)
                }
            }
            2 -> {
                if (FacebookShareManager.isMessengerInstalled(this)) {
                    sendResult(1, function, null)
                } else {
                    sendResult(0, function, null)
                }
            }
        }
    }

    /**
     * [type] 0-Other,1-Facebook,2-Messenger
     */
    private fun shareContent(type: Int, title: String, link: String, b: CallBackFunction) {
        // Share replies use code 0 for done, 1 for cancelled and 2 for refused or failed. Type 0
        // answers at once, Facebook answers through the dialog callback and Messenger answers when
        // its chooser returns. Other types get no reply.
        when (type) {
            0 -> {
                if (link.isNotEmpty()) {
                    SystemShare.shareText(this, link, title)
                    sendResult(0, b, null)
                } else {
                    sendResult(2, b, null)
                }
            }
            // Links must start with "http"; anything else is refused before a dialog is created.
            1 -> {
                if (!link.startsWith("http") && !link.startsWith("https")) {
                    sendResult(2, b, null)
                    return
                }

                val dialog = ShareDialog(this)
                // callbackManager was created in handleJsCall before this was called, which is
                // what the non-null assertion relies on.
                dialog.registerCallback(
                    callbackManager!!,
                    object : FacebookCallback<Sharer.Result> {
                        override fun onSuccess(result: Sharer.Result) {
                            sendResult(0, b, null)
                        }

                        override fun onCancel() {
                            sendResult(1, b, null)
                        }

                        override fun onError(error: FacebookException) {
                            sendResult(2, b, null)
                        }
                    }
                )
                val sharedContent = ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .build()
                // The result arrives later through onActivityResult and the CallbackManager, not
                // from this call.
                dialog.show(sharedContent)
            }
            2 -> {
                if (!MessengerUtils.hasMessengerInstalled(this)) {
                    sendResult(2, b, null)
                    return
                }

                if (link.isNotEmpty()) {
                    // Only the latest Messenger share is kept; a second one before the chooser
                    // returns replaces the first, whose callback is never answered.
                    this.activityResultListener = object : WebMenuListener {
                        override fun onAction() {
                            sendResult(0, b, null)
                        }
                    }

                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_TEXT, link)
                    // Restricts the send intent to one package, so the chooser offers only that
                    // app.
                    shareIntent.setPackage("com.facebook.orca")
                    startActivityForResult(Intent.createChooser(shareIntent, ""), 2004)
                } else {
                    sendResult(2, b, null)
                }
            }
        }
    }

    /**
     * Every structured reply uses the envelope {"code":code,"data":{...}}; a null data becomes an
     * empty object, never JSON null.
     */
    private fun sendResult(code: Int, function: CallBackFunction, data: JSONObject?) {
        val jsonObject = JSONObject()
        jsonObject.put("code", code)
        jsonObject.put("data", data ?: JSONObject())
        function.onCallBack(jsonObject.toString())
    }

    /**
     * Reports the close, stops and empties the WebView, detaches it from its parent before
     * destroying it, as destroy requires, and only then notifies the caller.
     */
    private fun releaseWebView() {
        url?.let {
            // Rebuilds the loaded URL the same way initWebView did, so the close event reports the
            // same URL as the load.
            val reportUrl = if (it.appendAndroidPlatformParam) {
                if (it.url.contains("?")) {
                    "${it.url}&platform=android"
                } else {
                    "${it.url}?platform=android"
                }
            } else {
                it.url
            }

            BiReporter.logWebviewEvent("close_webview", EventParams.factory.webUrlParams(reportUrl))
        }

        // The history and cache are cleared and about:blank is loaded before destroy, so the old
        // page does nothing more.
        webView.clearHistory()
        webView.clearCache(true)
        webView.loadUrl("about:blank")

        val p = webView.parent
        if (p is ViewGroup) {
            p.removeView(webView)
        }

        webView.destroy()

        // The caller hears of the close only after the WebView is gone; clearing the field keeps a
        // second call from notifying it twice.
        closeCallback?.onCallback("")
        this.closeCallback = null
    }
}
