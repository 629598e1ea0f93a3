/*
 * Shows a full-screen interstitial ad whose creative is a video played from a local cache file,
 * inside a framed layout with close, download and more-games buttons. onCreate inflates the layout
 * and binds the views. It then scales every element from the ad's frame layout by one factor,
 * wires the clicks and loads the images and video; setSourceData repeats the scaling and loading
 * once contentReady is set. showAd checks the frame sizes, shows the dialog and decides whether
 * the close button appears at once, after a countdown or after a plain delay. pause and resume act
 * only for the owning activity and save and restore the video position and countdown, while
 * videoCompleted and playEnabled decide whether playback goes on.
 */
package com.wellevex.crosspromotion.ad.interstitial.view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.VideoView

import com.bumptech.glide.Glide
import com.wellevex.common.utils.DeviceUtils
import com.wellevex.common.utils.SecurityUtils
import com.wellevex.common.utils.ThreadHelper
import com.wellevex.common.utils.WindowUtils
import com.wellevex.crosspromotion.R
import com.wellevex.crosspromotion.ad.h5.view.H5AdDialog
import com.wellevex.crosspromotion.bean.H5AdSourceData
import com.wellevex.crosspromotion.bean.InterstitialAdSourceData
import com.wellevex.crosspromotion.config.SdkConfig
import com.wellevex.crosspromotion.listener.AdListener
import com.wellevex.crosspromotion.utils.CpsLog
import com.wellevex.crosspromotion.utils.DownloadCache
import com.wellevex.crosspromotion.utils.TrackingAdListener
import com.wellevex.crosspromotion.view.CountDownProgressBar

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * When muted is true, the player's volume is set to zero each time it is prepared, so the ad plays
 * silently without changing the device volume.
 */
class VideoInterstitialAdDialog(
    val activity: Activity,
    val muted: Boolean
) :
    Dialog(activity, R.style.CpsAdDialogStyle), InterstitialAdView {
    //广告素材区域
    lateinit var adContent: RelativeLayout

    //关闭按钮
    lateinit var closeButton: ImageView

    //倒计时View
    lateinit var countDownView: CountDownProgressBar

    //功能区域
    lateinit var functionalArea: RelativeLayout

    //下载按钮
    lateinit var downloadButton: ImageView

    //更多游戏按钮
    lateinit var moreGamesButton: ImageView

    //外框图
    lateinit var boxFrameImageView: ImageView

    //外框宽度
    var boxFrameWidth: Int = 0

    //外框高度
    var boxFrameHeight: Int = 0

    //视频
    lateinit var adVideoView: VideoView

    //宽高等比缩放比例
    var scale: Float = 0.0f

    //素材数据
    var adSourceData: InterstitialAdSourceData? = null

    //广告事件监听
    private var adListener: AdListener? = null

    //主线程Handler
    lateinit var mainHandler: Handler
    /**
     * Configuration snapshot taken at the end of onCreate, at the same time configCallbacks is
     * registered with the context.
     */
    var orientation = 0

    var screenWidthDp = 0
    var screenHeightDp = 0
    /**
     * Becomes true only after onCreate has bound and sized the lateinit views; setSourceData
     * checks it so it never touches views that are not bound yet.
     */
    var contentReady = false
    /**
     * Registered with the context in onCreate and unregistered in onStop, so it only receives
     * callbacks while the dialog is between those two steps.
     */
    val configCallbacks = InterstitialSlotConfigListener(this);
    /**
     * Saved in pause, restored in resume.
     */
    var videoPosition = 0
    /**
     * False while the more-games page is open over an unfinished video; resume pauses the player
     * again while this is false.
     */
    var playEnabled = true
    /**
     * Set by the completion listener; once true, the more-games click no longer pauses and
     * restarts playback, and resume pauses the player again after seeking.
     */
    var videoCompleted = false

    /**
     * Must run after setContentView, because findViewById on the dialog searches the inflated
     * layout. The listeners are attached before any video path is set, so an error on the first
     * setVideoPath already reaches onVideoError.
     */
    fun bindViews() {
        adContent = findViewById(R.id.iv_content)
        // 设置裁剪轮廓
        adContent.clipToOutline = true

        closeButton = findViewById(R.id.iv_close)
        countDownView = findViewById(R.id.count_down_view)
        functionalArea = findViewById(R.id.functional_area)
        downloadButton = findViewById(R.id.iv_download)
        moreGamesButton = findViewById(R.id.iv_more_games)
        boxFrameImageView = findViewById(R.id.iv_box_frame)
        adVideoView = findViewById(R.id.video_view)
        adVideoView.setOnErrorListener { _, what, extra -> onVideoError(what, extra) }
        adVideoView.setOnCompletionListener { mediaPlayer -> onVideoCompleted(mediaPlayer) }
        // The prepared listener is attached only in muted mode; it runs again each time the player
        // is prepared.
        if (muted) {
            adVideoView.setOnPreparedListener { mediaPlayer -> muteVideo(mediaPlayer) }
        }
        // 广告视频播放
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 设置音频焦点请求为 AUDIOFOCUS_NONE，不获取音频焦点
            CpsLog.d("mAdVideoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)")
            // AUDIOFOCUS_NONE keeps the VideoView from requesting audio focus, so the ad does not
            // take audio focus from the app underneath.
            adVideoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
        }
    }

    private fun muteVideo(mediaPlayer: MediaPlayer) {
        mediaPlayer.setVolume(0f, 0f)
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call the
     * completion listener and videoCompleted stays false.
     */
    private fun onVideoError(what: Int, extra: Int): Boolean {
        CpsLog.error("video play error: what = $what, extra = $extra")
        showVideoError()
        return true
    }

    private fun onVideoCompleted(mediaPlayer: MediaPlayer) {
        videoCompleted = true
    }

    /**
     * Requires adSourceData to be non-null (the !! throws otherwise). One factor scales every
     * element, so the frame keeps its designed proportions. Example, landscape 2400x1080 screen:
     * containerHeight 720 gives scale 1.5; backgroundWidth 1800 would then be 2700 px, wider than
     * 2400, so the scale becomes 2400 / containerWidth, e.g. 2400 / 2000 = 1.2.
     */
    fun applyLayoutSizes() {
        val adFrameLayout = adSourceData!!.adFrameLayout
        if (DeviceUtils.isLandscape(activity)) {
            // 横屏广告，高度适配，如果高度适配后背景图宽度大于屏幕宽度则按宽度适配
            scale =
                context.resources.displayMetrics.heightPixels * 1.0f / adFrameLayout.containerHeight
            // Fallback for landscape when fitting the height would push the frame image past the
            // screen width; portrait does the mirror check on height at the later branch.
            if (scale * adFrameLayout.backgroundWidth > context.resources.displayMetrics.widthPixels) {
                CpsLog.d("高度不适配，按宽度进行适配")
                scale =
                    context.resources.displayMetrics.widthPixels * 1.0f / adFrameLayout.containerWidth
            }
        } else {
            // 竖屏广告，宽度适配，如果宽度适配后背景图高度大于屏幕高度则按高度适配
            scale =
                context.resources.displayMetrics.widthPixels * 1.0f / adFrameLayout.containerWidth
            if (scale * adFrameLayout.backgroundHeight > context.resources.displayMetrics.heightPixels) {
                CpsLog.d("宽度不适配，按高度进行适配")
                scale =
                    context.resources.displayMetrics.heightPixels * 1.0f / adFrameLayout.containerHeight
            }
        }

        // 设置外框图的宽高
        val boxFrameParam: ViewGroup.MarginLayoutParams =
            boxFrameImageView.layoutParams as ViewGroup.MarginLayoutParams
        boxFrameParam.width = (adFrameLayout.backgroundWidth * scale).toInt()
        boxFrameParam.height = (adFrameLayout.backgroundHeight * scale).toInt()
        // Kept so loadAdImages can ask Glide to decode the frame image at exactly this size, which
        // is why this method must run before loadAdImages.
        boxFrameWidth = boxFrameParam.width
        boxFrameHeight = boxFrameParam.height
        boxFrameImageView.layoutParams = boxFrameParam

        // 设置下载按钮的宽高，边距
        val downloadParam: ViewGroup.MarginLayoutParams =
            downloadButton.layoutParams as ViewGroup.MarginLayoutParams
        downloadParam.width = (adFrameLayout.functionAreaButtonWidth * scale).toInt()
        downloadParam.height = (adFrameLayout.functionAreaButtonHeight * scale).toInt()
        // The left margin sets the scaled gap between the download button and whatever lies to its
        // left in the function area.
        downloadParam.leftMargin = (adFrameLayout.functionAreaButtonInterval * scale).toInt()
        downloadButton.layoutParams = downloadParam

        // 设置更多游戏按钮的宽高
        val moreGameParam: ViewGroup.MarginLayoutParams =
            moreGamesButton.layoutParams as ViewGroup.MarginLayoutParams
        moreGameParam.width = (adFrameLayout.functionAreaButtonWidth * scale).toInt()
        moreGameParam.height = (adFrameLayout.functionAreaButtonHeight * scale).toInt()
        moreGamesButton.layoutParams = moreGameParam

        // 调整功能区域高度和上边距
        val functionParams = functionalArea.layoutParams as ViewGroup.MarginLayoutParams
        functionParams.height = (adFrameLayout.functionAreaButtonHeight * scale).toInt()
        functionParams.topMargin = (adFrameLayout.functionAreaMarginTop * scale).toInt()
        functionalArea.layoutParams = functionParams

        // 关闭按钮的宽高和边距
        val closeButtonParam: ViewGroup.MarginLayoutParams =
            closeButton.layoutParams as ViewGroup.MarginLayoutParams
        closeButtonParam.width = (adFrameLayout.closeButtonWidth * scale).toInt()
        closeButtonParam.height = (adFrameLayout.closeButtonHeight * scale).toInt()
        closeButtonParam.topMargin = (adFrameLayout.closeButtonMarginTop * scale).toInt()
        closeButtonParam.marginEnd = (adFrameLayout.closeButtonMarginEnd * scale).toInt()
        closeButton.layoutParams = closeButtonParam

        // count down 宽高和边距
        val countDownParams = countDownView.layoutParams as ViewGroup.MarginLayoutParams
        // The countdown takes the same size and margins as the close button, so one can stand in
        // for the other. Its text size is half its width, e.g. width 60 gives text size 30.
        countDownParams.width = (adFrameLayout.closeButtonWidth * scale).toInt()
        countDownParams.height = (adFrameLayout.closeButtonHeight * scale).toInt()
        countDownParams.topMargin = (adFrameLayout.closeButtonMarginTop * scale).toInt()
        countDownParams.marginEnd = (adFrameLayout.closeButtonMarginEnd * scale).toInt()
        countDownView.layoutParams = countDownParams
        countDownView.setBackgroundWidth(countDownParams.width)
        countDownView.setCountDownTextSize(countDownParams.width / 2)

        // 广告素材宽高
        val videoParam = adVideoView.layoutParams as ViewGroup.MarginLayoutParams
        // The video and its clipping container both get adWidth x adHeight scaled, so the video
        // fills the container exactly.
        videoParam.width = (adFrameLayout.adWidth * scale).toInt()
        videoParam.height = (adFrameLayout.adHeight * scale).toInt()
        adVideoView.layoutParams = videoParam

        // 广告素材容器宽高和边距设置
        val content = adContent.layoutParams as RelativeLayout.LayoutParams
        content.width = (adFrameLayout.adWidth * scale).toInt()
        content.height = (adFrameLayout.adHeight * scale).toInt()
        content.topMargin = (adFrameLayout.adMarginTop * scale).toInt()
        adContent.layoutParams = content
    }

    /**
     * Does nothing when adSourceData is null. The video is only played from the cache: the file
     * name is the MD5 of displaySource inside DownloadCache.cacheDir. A blank source or a file
     * that is not there shows the error image instead of streaming.
     */
    fun loadAdImages() {
        CpsLog.d("setAdSource")
        adSourceData?.let {
            Glide.with(context).load(adSourceData!!.adCloseButtonImgUrl).into(closeButton)
            Glide.with(context).load(adSourceData!!.adDownloadButtonImgUrl).into(downloadButton)
            Glide.with(context).load(adSourceData!!.adMoreGamesButtonImgUrl).into(moreGamesButton)
            Glide.with(context).load(adSourceData!!.adBoxFrameImgUrl).override(boxFrameWidth, boxFrameHeight).into(boxFrameImageView)

            // 从缓存目录读取本地广告数据
            val displaySource = it.displaySource
            var displaySourceUrl: String? = null
            if (!displaySource.isNullOrBlank()) {
                val cacheFileName = SecurityUtils.MD5(displaySource)
                val cacheFile = File(DownloadCache.cacheDir, cacheFileName)
                if (cacheFile.exists()) {
                    displaySourceUrl = cacheFile.path
                }
            }
            if (displaySourceUrl.isNullOrBlank()) {
                showVideoError()
            } else {
                adVideoView.setVideoPath(displaySourceUrl)
                adVideoView.start()
            }
        }
    }

    /**
     * Must run after bindViews, since it uses the bound lateinit buttons.
     */
    fun bindClickListeners() {
        closeButton.setOnClickListener { v -> onCloseClicked(v) }
        downloadButton.setOnClickListener { v -> this.handleDownloadClick(v) }
        moreGamesButton.setOnClickListener { v -> onMoreGamesClicked(v) }
    }

    /**
     * The dialog is dismissed first; onAdClosed is reported only when source data is present.
     */
    private fun onCloseClicked(v: View) {
        this.dismiss()
        adSourceData?.let {
            adListener?.onAdClosed(it)
        }
    }

    /**
     * Opens the ad's jump target and tags the click as type 2 before reporting it.
     */
    private fun handleDownloadClick(v: View) {
        adSourceData?.let {
            it.jumpUrl(context)
            it.clickType = 2
            adListener?.onAdClicked(it)
        }
    }

    /**
     * Builds the more-games page URL by appending targetGameId and gameId. A URL that already
     * holds '?' gets '&targetGameId=…', and any other gets '?targetGameId=…', so the query stays
     * well formed either way.
     */
    private fun onMoreGamesClicked(v: View) {
        adSourceData?.let {
            val h5AdSourceData = H5AdSourceData()
            val adMoreGamesJumpUrl = it.adMoreGamesJumpUrl
            h5AdSourceData.h5Url = if (adMoreGamesJumpUrl.contains("?")) {
                adMoreGamesJumpUrl + "&targetGameId=" + it.targetGameId + "&gameId=" + SdkConfig.gameId
            } else {
                adMoreGamesJumpUrl + "?targetGameId=" + it.targetGameId + "&gameId=" + SdkConfig.gameId
            }
            h5AdSourceData.planId = it.planId
            h5AdSourceData.targetGameId = it.targetGameId
            h5AdSourceData.adId = it.adId
            h5AdSourceData.adType = 3

            h5AdSourceData.spaceId = -1
            val h5AdDialog = H5AdDialog(activity)
            // Only an unfinished video is paused. The dismiss listener restarts it and re-enables
            // play when the H5 page closes; a finished video is left alone.
            if (!videoCompleted) {
                CpsLog.d(("pause the adVideoView"))
                playEnabled = false
                adVideoView.pause()
                h5AdDialog.setOnDismissListener { dialogInterface ->
                    playEnabled = true
                    CpsLog.d("start the adVideoView")
                    adVideoView.start()
                }
            }
            // The H5 dialog's events go to a separate TrackingAdListener, not to this dialog's
            // adListener; this dialog reports its own click as type 3 below.
            h5AdDialog.setAdListener(TrackingAdListener(null))
            h5AdDialog.setAdSourceData(h5AdSourceData)
            h5AdDialog.showAd()
            it.clickType = 3
            adListener?.onAdClicked(it)
        }
    }

    /**
     * Posted to the UI thread so it can be called from the player's error callback or from loading
     * alike. It swaps the VideoView for a dark image using the same layout params. Padding is a
     * third of each side, e.g. 600x300 gives 200 px horizontal and 100 px vertical, which leaves
     * the icon in the middle third.
     */
    fun showVideoError() {
        ThreadHelper.postUIThread {
            val playError = ImageView(activity)
            playError.setImageResource(R.drawable.cps_video_error)
            playError.setBackgroundColor(Color.parseColor("#333333"))
            val width = adVideoView.layoutParams.width
            val height = adVideoView.layoutParams.height
            val padding = width / 3
            playError.setPadding(padding, height / 3, padding, height / 3)
            adContent.removeView(adVideoView)
            adContent.addView(playError, adVideoView.layoutParams)
            // Releases the player held by the removed VideoView.
            adVideoView.suspend()
        }
    }

    /**
     * The order matters: requestFeature must precede setContentView, bindViews must precede sizing
     * and click wiring, and applyLayoutSizes must precede loadAdImages so Glide gets the frame
     * size.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

        setContentView(R.layout.cps_dialog_interstitial_video_ad)

        bindViews()
        // 设置全屏宽高
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = params
        // 设置遮罩透明度
        window?.setBackgroundDrawable(ColorDrawable(Color.BLACK).apply {
            // Opacity is scaled to an 8-bit alpha, e.g. 0.7 gives 178.5, truncated to 178.
            var a = SdkConfig.opacity * 255
            alpha = a.toInt()
        })

        applyLayoutSizes()
        bindClickListeners()
        loadAdImages()

        // From here on, setSourceData re-applies sizes and reloads content straight away.
        contentReady = true

        // 禁止点击外围消失
        setCanceledOnTouchOutside(false)
        // With both calls, neither an outside tap nor the back key closes the dialog; only the
        // close button does.
        setCancelable(false)

        // 隐藏手机的状态栏和导航栏
        WindowUtils.hideSystemUI(window)

        // 记录当前配置并监听配置变更
        orientation = context.resources.configuration.orientation
        screenWidthDp = context.resources.configuration.screenWidthDp
        screenHeightDp = context.resources.configuration.screenHeightDp
        context.registerComponentCallbacks(configCallbacks)
        // Created at the end of onCreate, so it is unset until the dialog has first been shown.
        mainHandler = Handler(activity.mainLooper)
    }

    override fun onStop() {
        super.onStop()
        // Balances the registration made in onCreate.
        context.unregisterComponentCallbacks(configCallbacks)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // System bars can reappear when focus moves away, so they are hidden again each time focus
        // returns, and the gain is forwarded to the host activity.
        if (hasFocus) {
            WindowUtils.hideSystemUI(window)
            activity.onWindowFocusChanged(hasFocus)
        }
    }

    /**
     * The window is kept non-focusable while super.show adds it and runs onCreate, so the system
     * UI hiding is applied before the window can take focus; focusability is then restored.
     */
    override fun show() {
        // 显示前设置窗口不可获取焦点
        this.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        // 调用父类的show()方法，显示Dialog
        super.show()
        // 显示后清除不可获取焦点标志
        this.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    /**
     * Before onCreate this only stores the data, which onCreate then uses; after it, the layout
     * and content are rebuilt for the new data at once.
     */
    override fun setSourceData(data: InterstitialAdSourceData?) {
        adSourceData = data
        if (contentReady) {
            applyLayoutSizes()
            loadAdImages()
        }
    }

    override fun isAdShowing(): Boolean {
        return isShowing
    }

    /**
     * Resume path. The player is started before seeking so it can seek to the position saved in
     * pause; it is paused again if the video had finished or the more-games page is still open.
     */
    override fun resume(activity: Activity) {
        // Lifecycle events from any other activity are ignored.
        if (activity != this.activity) return
        if (isShowing) {
            // Continues the countdown frozen by pause.
            countDownView.resumeCountDown()
            CpsLog.d("onResume videoCurrentPosition=$videoPosition")
            adVideoView.start()
            adVideoView.seekTo(videoPosition)
            if (videoCompleted || !playEnabled) {
                adVideoView.pause()
            }
        }
    }

    /**
     * Does nothing without source data. Any zero frame size fails with onAdFailedToShow and the
     * dialog is never shown. Otherwise the close button follows one of three paths: a visible
     * countdown, a hidden delay of closeDelay seconds (e.g. 5 gives 5000 ms), or shown at once.
     */
    override fun showAd() {
        adSourceData?.let {
            if (it.adFrameLayout.containerWidth == 0 || it.adFrameLayout.containerHeight == 0 || it.adFrameLayout.backgroundWidth == 0 || it.adFrameLayout.backgroundHeight == 0 || it.adFrameLayout.adWidth == 0 || it.adFrameLayout.adHeight == 0) {
                adListener?.onAdFailedToShow(1, 7, "frame error", 0)
                return
            }

            show()
            adListener?.onAdShowed(it)

            if (it.showCountDown()) {
                CpsLog.d("Show count down.")
                closeButton.visibility = View.INVISIBLE
                countDownView.visibility = View.VISIBLE
                // 重新开始倒计时，结束后显示关闭按钮
                countDownView.startCountDown(it.closeDelay, TimeUnit.SECONDS) { onCountDownFinished() }
            } else if (it.closeDelay > 0) {
                closeButton.visibility = View.INVISIBLE
                countDownView.visibility = View.GONE
                // The delay is posted on the close button's own queue, so it runs on the UI
                // thread.
                closeButton.postDelayed({ -> showCloseButton() }, TimeUnit.SECONDS.toMillis(it.closeDelay))
            } else {
                closeButton.visibility = View.VISIBLE
                countDownView.visibility = View.GONE
            }
        }
    }

    /**
     * Callback from the countdown: hides the countdown and reveals the close button in its place.
     */
    private fun onCountDownFinished() {
        countDownView.visibility = View.GONE
        closeButton.visibility = View.VISIBLE
    }

    private fun showCloseButton() {
        closeButton.visibility = View.VISIBLE
    }

    /**
     * Pause path. The position is saved even when the video was not playing, so resume can return
     * to it.
     */
    override fun pause(activity: Activity) {
        // Events from other activities are ignored; nothing is saved unless the dialog is showing.
        if (activity != this.activity) return
        if (isShowing) {
            countDownView.pauseCountDown()
            if (adVideoView.isPlaying) {
                adVideoView.pause()
            }
            videoPosition = adVideoView.currentPosition
            CpsLog.d("onPause videoCurrentPosition=$videoPosition")
        }
    }

    /**
     * With a null listener, every show, click, close and failure event is dropped.
     */
    override fun setAdListener(adListener: AdListener?) {
        this.adListener = adListener
    }

}
