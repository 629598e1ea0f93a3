/*
 * Shows a full-screen cross-promotion interstitial in a dialog tied to one activity. The ad can be
 * a static image, a YouTube video or a GIF, set inside a frame with close, download and more-games
 * buttons. Every size is scaled from the ad data's frame layout to fit the screen. Ad data can
 * arrive before or after the views exist: setSourceData only stores it until onCreate has found
 * the views and set initialized, and from then on it re-runs layout and loading at once. Host
 * lifecycle calls resume and pause the video and countdown. showAd validates the frame and shows
 * the dialog, then reveals the close button at once, after a delay or when a countdown ends.
 */
package com.wellevex.crosspromotion.ad.interstitial.view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.wellevex.common.debugview.DebugViewManager
import com.wellevex.common.debugview.LogType
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.WindowUtils
import com.wellevex.crosspromotion.R
import com.wellevex.crosspromotion.ad.h5.view.H5AdDialog
import com.wellevex.crosspromotion.bean.H5AdSourceData
import com.wellevex.crosspromotion.bean.InterstitialAdSourceData
import com.wellevex.crosspromotion.config.SdkConfig
import com.wellevex.crosspromotion.listener.AdListener
import com.wellevex.crosspromotion.utils.CpsLog
import com.wellevex.crosspromotion.utils.TrackingAdListener
import com.wellevex.crosspromotion.view.CountDownProgressBar
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import java.util.concurrent.TimeUnit

/**
 * 插屏广告的Dialog。
 */
class InterstitialAdDialog(val activity: Activity) :
    Dialog(activity, R.style.CpsAdDialogStyle), InterstitialAdView {

    lateinit var adContent: FrameLayout
    lateinit var adImageView: ImageView
    lateinit var youTubePlayerView: YouTubePlayerView
    lateinit var closeButton: ImageView
    lateinit var countDownView: CountDownProgressBar
    lateinit var functionalArea: RelativeLayout
    lateinit var downloadButton: ImageView
    lateinit var moreGamesButton: ImageView
    lateinit var boxFrameImageView: ImageView
    /**
     * Pixel size of the frame image as last computed by applyLayout; loadAdContent passes it to
     * Glide as the decode size.
     */
    var boxFrameWidth = 0
    var boxFrameHeight = 0
    /**
     * Pixel size of the ad area from applyLayout, used as the Glide size for image and GIF ads.
     */
    var adWidth = 0
    var adHeight = 0
    /**
     * Factor from the ad data's layout units to screen pixels; it is set again on each applyLayout
     * call.
     */
    var scale = 0f

    // 界面是否初始化过。
    var initialized = false
    /**
     * Set once the YouTube view has been initialized, so later ads reuse the player and call
     * loadVideo instead of initializing again.
     */
    var youTubeInitialized = false
    var adData: InterstitialAdSourceData? = null
    private var adListener: AdListener? = null
    var youTubePlayer: YouTubePlayer? = null
    /**
     * Video position that resume seeks to before playing; loading a new video resets it to 0.
     */
    var seekTime = 0f

    lateinit var handler: Handler
    /**
     * Orientation and screen size in dp recorded at the end of onCreate, alongside registering
     * configChangeCallbacks.
     */
    var orientation = 0
    var screenWidthDp = 0
    var screenHeightDp = 0

    /**
     * Receives this dialog; it is registered with the context in onCreate and unregistered in
     * onStop.
     */
    val configChangeCallbacks =
        InterstitialConfigChangeListener(this)

    override fun setAdListener(listener: AdListener) {
        adListener = listener
    }

    /**
     * 设置广告数据。
     */
    override fun setSourceData(sourceData: InterstitialAdSourceData) {
        adData = sourceData
        // Before onCreate the views are not bound, so the data is only stored and onCreate lays it
        // out and loads it later.
        if (initialized) {
            applyLayout()
            loadAdContent()
        }
    }

    /**
     * 适应布局。
     */
    fun applyLayout() {
        // Requires adData to be set already, because the non-null assertion throws otherwise; the
        // same holds when onCreate calls this method.
        val layout = adData!!.adFrameLayout
        if (DeviceUtils.isLandscape(activity)) {
            // 屏幕是横屏。
            // 按照高度进行全屏，超出屏幕宽度的按照屏幕宽度比例进行。
            scale = context.resources.displayMetrics.heightPixels * 1f /
                    layout.containerHeight
            // The frame must fit on screen, so if scaling by height makes the background wider
            // than the screen, scale by width instead. Example: a 2400x1080 screen with
            // containerHeight 540 gives scale 2.0; a backgroundWidth of 1300 then needs 2600 px,
            // which is more than 2400, so with containerWidth 1300 the scale becomes 2400/1300 ≈
            // 1.85.
            if (scale * layout.backgroundWidth > context.resources.displayMetrics.widthPixels) {
                // 高度不适配，按宽度进行适配
                CpsLog.d("高度不适配，按宽度进行适配")
                scale =
                    context.resources.displayMetrics.widthPixels * 1f / layout.containerWidth
            }
        } else {
            // 屏幕是竖屏。
            // 按照宽度进行，屏幕广告内容超出了屏幕高度的按照高度比例进行。
            scale =
                context.resources.displayMetrics.widthPixels * 1f / layout.containerWidth
            // Portrait mirrors the landscape case: fit by width first, then fall back to the
            // height ratio if the scaled background is taller than the screen.
            if (scale * layout.backgroundHeight > context.resources.displayMetrics.heightPixels) {
                // 宽度不适配，按高度进行适配
                CpsLog.d("宽度不适配，按高度进行适配")
                scale =
                    context.resources.displayMetrics.heightPixels * 1f / layout.containerHeight
            }
        }

        // 计算实际宽度和高度。
        var lp = boxFrameImageView.layoutParams as MarginLayoutParams
        // Every size below is the layout value times scale, cut to a whole pixel, so the relative
        // proportions of the design stay the same.
        lp.width = (layout.backgroundWidth * scale).toInt()
        lp.height = (layout.backgroundHeight * scale).toInt()
        boxFrameWidth = lp.width
        boxFrameHeight = lp.height
        boxFrameImageView.layoutParams = lp
        lp = downloadButton.layoutParams as MarginLayoutParams
        lp.width = (layout.functionAreaButtonWidth * scale).toInt()
        lp.height = (layout.functionAreaButtonHeight * scale).toInt()
        lp.leftMargin = (layout.functionAreaButtonInterval * scale).toInt()
        downloadButton.layoutParams = lp
        lp = moreGamesButton.layoutParams as MarginLayoutParams
        lp.width = (layout.functionAreaButtonWidth * scale).toInt()
        lp.height = (layout.functionAreaButtonHeight * scale).toInt()
        moreGamesButton.layoutParams = lp
        lp = functionalArea.layoutParams as MarginLayoutParams
        lp.height = (layout.functionAreaButtonHeight * scale).toInt()
        lp.topMargin = (layout.functionAreaMarginTop * scale).toInt()
        functionalArea.layoutParams = lp
        lp = closeButton.layoutParams as MarginLayoutParams
        lp.width = (layout.closeButtonWidth * scale).toInt()
        lp.height = (layout.closeButtonHeight * scale).toInt()
        lp.topMargin = (layout.closeButtonMarginTop * scale).toInt()
        lp.marginEnd = (layout.closeButtonMarginEnd * scale).toInt()
        closeButton.layoutParams = lp
        // The countdown takes the close button's size and margins, so the two fill the same spot
        // and swap places when the countdown ends.
        lp = countDownView.layoutParams as MarginLayoutParams
        lp.width = (layout.closeButtonWidth * scale).toInt()
        lp.height = (layout.closeButtonHeight * scale).toInt()
        lp.topMargin = (layout.closeButtonMarginTop * scale).toInt()
        lp.marginEnd = (layout.closeButtonMarginEnd * scale).toInt()
        countDownView.layoutParams = lp
        countDownView.setBackgroundWidth(lp.width)
        // The countdown text is half the view width, so it grows and shrinks with the scaled
        // button.
        countDownView.setCountDownTextSize(lp.width / 2)
        lp = adImageView.layoutParams as MarginLayoutParams
        lp.width = (layout.adWidth * scale).toInt()
        lp.height = (layout.adHeight * scale).toInt()
        adWidth = lp.width
        adHeight = lp.height
        adImageView.layoutParams = lp
        // The video view reuses the image's layout params object, so both ad views get the same
        // computed size.
        youTubePlayerView.layoutParams = lp
        // adContent is cast to the RelativeLayout params type and, unlike the other views, also
        // gets a scaled top margin.
        val lp1 = adContent.layoutParams as RelativeLayout.LayoutParams
        lp1.width = (layout.adWidth * scale).toInt()
        lp1.height = (layout.adHeight * scale).toInt()
        lp1.topMargin = (layout.adMarginTop * scale).toInt()
        adContent.layoutParams = lp1
    }

    /**
     * 加载广告界面内容。
     */
    fun loadAdContent() {
        // Does nothing without ad data; applyLayout must have run first, because the Glide sizes
        // below come from its computed pixel values.
        val ad = adData ?: return
        Glide.with(context)
            .load(ad.adCloseButtonImgUrl)
            .into(closeButton)
        Glide.with(context)
            .load(ad.adDownloadButtonImgUrl)
            .into(downloadButton)
        Glide.with(context)
            .load(ad.adMoreGamesButtonImgUrl)
            .into(moreGamesButton)
        Glide.with(context)
            .load(ad.adBoxFrameImgUrl)
            .override(boxFrameWidth, boxFrameHeight)
            .into(boxFrameImageView)
        // displayType picks the ad view: 1 loads a static image, 2 plays a YouTube video, and 3
        // loads an animated GIF. Any other value only logs an error and leaves both ad views as
        // they were.
        when (ad.displayType) {
            1 -> {
                adImageView.visibility = View.VISIBLE
                youTubePlayerView.visibility = View.GONE
                Glide.with(context)
                    .load(ad.displaySource)
                    .override(adWidth, adHeight)
                    .into(adImageView)
            }
            2 -> {
                adImageView.visibility = View.GONE
                youTubePlayerView.visibility = View.VISIBLE
                // The player view is initialized only once, with a listener that is given this
                // dialog. Later type 2 ads restart from 0 through the existing player, and that
                // call is skipped while youTubePlayer is null.
                if (!youTubeInitialized) {
                    CpsLog.d("init YouTube")
                    youTubeInitialized = true
                    val iFramePlayerOptions = IFramePlayerOptions.Builder().build()
                    youTubePlayerView.initialize(InterstitialYouTubeListener(this), true, iFramePlayerOptions)
                    youTubePlayerView.playerUiController.showPlayPauseButton(false)
                } else {
                    seekTime = 0f
                    youTubePlayer?.loadVideo(ad.displaySource, 0f)
                }
            }
            3 -> {
                CpsLog.d("Show gif ad.")
                adImageView.visibility = View.VISIBLE
                youTubePlayerView.visibility = View.GONE
                Glide.with(context)
                    .asGif()
                    .load(ad.displaySource)
                    .override(adWidth, adHeight)
                    .into(adImageView)
            }
            else -> {
                Log.e("CrossPromotionSdk", "The display type is not support.")
                DebugViewManager.logWithTime(LogType.NORMAL_LOG, "The display type is not support.")
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Pauses the video as the dialog closes, so the audio does not keep playing after the ad
        // is gone.
        youTubePlayer?.pause()
    }

    fun setClickListeners() {
        closeButton.setOnClickListener(this::onCloseClick)
        downloadButton.setOnClickListener(this::onDownloadClick)
        moreGamesButton.setOnClickListener(this::onMoreGamesClick)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置无标题。
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        // 开启硬件加速
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        setContentView(R.layout.cps_dialog_interstitial_ad)
        
        // 找到布局信息
        adContent = findViewById(R.id.iv_content)
        adContent.clipToOutline = true
        adImageView = findViewById(R.id.iv_ad_img)
        youTubePlayerView = findViewById(R.id.youtube_player_view)
        closeButton = findViewById(R.id.iv_close)
        countDownView = findViewById(R.id.count_down_view)
        functionalArea = findViewById(R.id.functional_area)
        downloadButton = findViewById(R.id.iv_download)
        moreGamesButton = findViewById(R.id.iv_more_games)
        boxFrameImageView = findViewById(R.id.iv_box_frame)
        val dialogWindow = window
        val lp = dialogWindow?.attributes
        // The window fills the screen, and its black background takes its alpha from
        // SdkConfig.opacity scaled to 0–255 (for example, 0.5 gives 127).
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.MATCH_PARENT
        dialogWindow?.attributes = lp
        // 设置opacity
        val colorDrawable = ColorDrawable(Color.BLACK)
        colorDrawable.alpha = (SdkConfig.opacity * 255).toInt()
        dialogWindow?.setBackgroundDrawable(colorDrawable)
        // Layout, listeners and content loading need the views found above; initialized is set
        // only afterwards, so later setSourceData calls do the same work straight away.
        applyLayout()
        setClickListeners()
        loadAdContent()
        this.initialized = true
        // The dialog cannot be closed by an outside touch or the back key, only by the close
        // button.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        WindowUtils.hideSystemUI(window)
        orientation = context.resources.configuration.orientation
        screenWidthDp = context.resources.configuration.screenWidthDp
        screenHeightDp = context.resources.configuration.screenHeightDp
        // Registered here and unregistered in onStop, so the callbacks only get configuration
        // changes while the dialog is in use.
        context.registerComponentCallbacks(configChangeCallbacks)
        handler = Handler(activity.mainLooper)
    }

    override fun onStop() {
        super.onStop()
        context.unregisterComponentCallbacks(configChangeCallbacks)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // On regaining focus the system bars are hidden again, and the gained focus is passed on
        // to the owning activity.
        if (hasFocus) {
            WindowUtils.hideSystemUI(window)
            activity.onWindowFocusChanged(hasFocus)
        }
    }

    override fun show() {
        // The window is not focusable while super.show attaches it, and the flag is cleared
        // straight after so the dialog can take input.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        super.show()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    override fun isAdShowing(): Boolean {
        return isShowing
    }

    override fun resume(activity: Activity) {
        // Lifecycle events from any other activity are ignored; only the activity this dialog was
        // built with resumes or pauses it.
        if (activity != this.activity) {
            return
        }
        if (isShowing) {
            adData?.let {
                // Only video ads need the player restarted, at the saved seekTime; the countdown
                // resumes for every ad type.
                if (it.displayType == 2) {
                    youTubePlayer?.seekTo(seekTime)
                    youTubePlayer?.play()
                }
            }
            countDownView.resumeCountDown()
        }
    }

    override fun pause(activity: Activity) {
        if (activity != this.activity) {
            return
        }
        if (isShowing) {
            // Pauses video and countdown while the owning activity is away; resume restarts them.
            youTubePlayer?.pause()
            countDownView.pauseCountDown()
        }
    }

    override fun showAd() {
        val ad = adData ?: return
        val layout = ad.adFrameLayout
        // A zero in any size used as a divisor or a scale base stops the ad: the listener gets a
        // failure with fixed codes and "frame error", and the dialog is not shown.
        if (layout.containerWidth == 0 ||
            layout.containerHeight == 0 || layout.backgroundWidth == 0 ||
            layout.backgroundHeight == 0 || layout.adWidth == 0 ||
            layout.adHeight == 0
        ) {
            adListener?.onAdFailedToShow(1, 7, "frame error", 0)
            return
        }
        // The showed callback fires before show(), so listeners are told before the dialog is on
        // screen.
        adListener?.onAdShowed(ad)
        show()
        // Three close modes: a countdown that reveals the close button when it ends, a hidden
        // close button posted visible after closeDelay seconds (for example, 5 becomes 5000 ms),
        // or a close button shown at once when closeDelay is 0 or less.
        if (ad.showCountDown()) {
            CpsLog.d("Show count down.")
            closeButton.visibility = View.INVISIBLE
            countDownView.visibility = View.VISIBLE
            countDownView.startCountDown(
                ad.closeDelay,
                TimeUnit.SECONDS
            ) { onCountDownFinished(this) }
        } else {
            if (ad.closeDelay > 0) {
                closeButton.visibility = View.INVISIBLE
                countDownView.visibility = View.GONE
                closeButton.postDelayed({ showCloseButton(this) },
                    TimeUnit.SECONDS.toMillis(ad.closeDelay)
                )
            } else {
                closeButton.visibility = View.VISIBLE
                countDownView.visibility = View.GONE
            }
        }
    }

    private fun onCloseClick(view: View) {
        // The dialog is dismissed before the listener hears of the close, so the video is already
        // paused when the callback runs.
        dismiss()
        adData?.let { adListener?.onAdClosed(it) }
    }

    private fun onDownloadClick(view: View) {
        // 用户点击了下载按钮。
        adData?.let { it ->
            it.jumpUrl(context)
            // clickType records which button was pressed, 2 for download here and 3 for more
            // games, before onAdClicked reports the click.
            it.clickType = 2
            adListener?.onAdClicked(it)
        }
    }

    private fun onMoreGamesClick(view: View) {
        // 用户点击了更多游戏按钮。
        adData?.let { it ->
            val h5AdSourceData = H5AdSourceData().apply {
                // Tracking parameters are added with '&' if the URL already has a query string and
                // with '?' if not. For example, "path?a=1" becomes
                // "path?a=1&targetGameId=…&gameId=…".
                h5Url =
                    if (it.adMoreGamesJumpUrl.contains("?")) {
                        ("${it.adMoreGamesJumpUrl}&targetGameId=${it.targetGameId}&gameId=${SdkConfig.gameId}")
                    } else {
                        ("${it.adMoreGamesJumpUrl}?targetGameId=${it.targetGameId}&gameId=${SdkConfig.gameId}")
                    }
                planId = it.planId
                targetGameId = it.targetGameId
                adId = it.adId
                adType = 3
                spaceId = -1
            }
            // The more-games page opens as a separate H5 dialog with its own tracking listener,
            // while this interstitial stays open.
            H5AdDialog(activity).apply {
                setAdListener(TrackingAdListener(null))
                setAdSourceData(h5AdSourceData)
                showAd()
            }
            it.clickType = 3
            adListener?.onAdClicked(it)
        }
    }

    /**
     * Static helpers that take the dialog as a parameter; they serve as the delayed close-button
     * and countdown-finished callbacks set up in showAd.
     */
    private companion object {
        fun showCloseButton(dialog: InterstitialAdDialog) {
            dialog.closeButton.visibility = View.VISIBLE
        }

        fun onCountDownFinished(dialog: InterstitialAdDialog) {
            dialog.countDownView.visibility = View.GONE
            dialog.closeButton.visibility = View.VISIBLE
        }
    }
}
