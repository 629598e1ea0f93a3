/*
 * Shows a borderless full-screen dialog that plays one YouTube video in a scaled frame with a
 * close button. showYouTubeDialog sets the video id and listener, then calls show; the first show
 * runs onCreate, which sizes the views, wires the close button and starts the player, and onReady
 * then loads the stored id. While the dialog is up, activity lifecycle events pause playback and
 * resume it from the last reported second. dismiss unregisters those events and releases the
 * player view.
 */
package com.wellevex.common.youtube

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class YoutubeDialog(private val mActivity: Activity) : Dialog(mActivity, R.style.YoutubeAdDialogStyle) {
    /**
     * Read only in onReady, so it must be set before the player becomes ready; it stays empty
     * until setYouTubeVideoId is called.
     */
    private var mYouTubeVideoId = ""
    /**
     * Null until onReady fires, so pause and resume do nothing before the player is ready.
     */
    private var mYouTubePlayer: YouTubePlayer? = null
    private var mYouTubePlayerView: YouTubePlayerView? = null
    /**
     * Last position in seconds reported by onCurrentSecond; onResume seeks back to it.
     */
    private var mYTVideoPlayCurrentSecond: Float = 0f

    var onClosedListener: OnClosedListener? = null

    /**
     * Registered on the whole application, so it gets events from every activity, not just
     * mActivity; the isShowing checks in onResume and onPause limit its effect to while the dialog
     * is shown.
     */
    private val activityLifecycleCallbacks: Application.ActivityLifecycleCallbacks =
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                onResume()
            }

            override fun onActivityPaused(activity: Activity) {
                onPause()
            }

            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature has to be requested before setContentView below.
        window?.requestFeature(Window.FEATURE_NO_TITLE);
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setContentView(R.layout.dialog_youtube)
        resizeView()
        // Dismissing first pauses and releases the player, then the caller is notified.
        findViewById<ImageView>(R.id.iv_close).apply {
            setOnClickListener {
                dismiss()
                onClosedListener?.onClosed()
            }
        }
        initYouTube()
        hideSystemUI(window)
    }

    // Scales the views from the 1920x1080 design layout to fit the screen.
    private fun resizeView() {
        // Multiplying by 1.0f makes the ratio below a float division.
        val screenWidth = context.resources.displayMetrics.widthPixels * 1.0f
        val screenHeight = context.resources.displayMetrics.heightPixels * 1.0f
        // Scales by the axis that limits the fit. On a 2400x1080 screen, 2.22 exceeds 1.78, so
        // scale is 1080/1080 = 1.0. On a 1280x800 screen, 1.6 is lower, so scale is 1280/1920 ≈
        // 0.667 and the video becomes 992x558.
        val scale: Float = if (screenWidth / screenHeight > ScreenDesignRatio) {
            screenHeight / screenDesignHeight
        } else {
            screenWidth / screenDesignWidth
        }
        LogUtil.d("Scale: $scale")

        val ivBg = findViewById<ImageView>(R.id.iv_bg)
        val youtubeView = findViewById<YouTubePlayerView>(R.id.youtube_view)
        val ivClose = findViewById<ImageView>(R.id.iv_close)

        ivBg.layoutParams.apply {
            width = (containerWidth * scale).toInt()
            height = (containerHeight * scale).toInt()
        }
        youtubeView.layoutParams.apply {
            width = (youTubeVideoWidth * scale).toInt()
            height = (youTubeVideoHeight * scale).toInt()
        }
        ivClose.layoutParams.apply {
            width = (closeButtonWidth * scale).toInt()
            height = (closeButtonHeight * scale).toInt()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Immersive flags are reapplied whenever focus returns, and the focus gain is also passed
        // on to the activity.
        if (hasFocus) {
            hideSystemUI(window)
            mActivity.onWindowFocusChanged(hasFocus)
        }
    }

    fun setYouTubeVideoId(videoId: String) {
        mYouTubeVideoId = videoId
    }

    private fun initYouTube() {
        val iFramePlayerOptions = IFramePlayerOptions.Builder()
            .origin("https://" + context.packageName)
            .build()
        mYouTubePlayerView = findViewById(R.id.youtube_view)
        mYouTubePlayerView?.initialize(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                super.onReady(youTubePlayer)
                LogUtil.d("Mute the youtube play.")
                LogUtil.d("youtube on ready")
                mYouTubePlayer = youTubePlayer
                // Playback always starts at zero with whatever id was set before show.
                youTubePlayer.loadVideo(mYouTubeVideoId, 0f)
            }

            override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                super.onCurrentSecond(youTubePlayer, second)
                // Keeps the position current so a later resume can seek back to it.
                mYTVideoPlayCurrentSecond = second
            }

            override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
                super.onError(youTubePlayer, error)
                LogUtil.e("播放时出错 onError $error")
            }
        }, true, iFramePlayerOptions)
    }

    private fun onResume() {
        if (isShowing) {
            // Seeks before playing so playback continues from the last reported second.
            mYouTubePlayer?.seekTo(mYTVideoPlayCurrentSecond)
            mYouTubePlayer?.play()
        }
    }

    private fun onPause() {
        if (isShowing) mYouTubePlayer?.pause()
    }

    override fun show() {
        // The window is unfocusable while it is being added, and focusability is restored right
        // after, so the dialog does not take focus at the moment it appears.
        window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        super.show()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        // Registered here and removed in dismiss, so lifecycle pause and resume only act while the
        // dialog is up.
        mActivity.application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }

    override fun dismiss() {
        super.dismiss()
        mActivity.application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks)
        // Pauses before releasing the player view; nothing in this class initializes the view
        // again.
        mYouTubePlayer?.pause()
        mYouTubePlayerView?.release()
    }

    private fun hideSystemUI(window: Window?) {
        // Hides the status and navigation bars in sticky immersive mode and lets the layout extend
        // under them.
        window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    companion object {
        /**
         * Design-space sizes in pixels; resizeView multiplies each one by a single scale factor.
         */
        private const val screenDesignWidth = 1920
        private const val screenDesignHeight = 1080
        private const val ScreenDesignRatio = screenDesignWidth.toFloat() / screenDesignHeight

        private const val containerWidth = 1694
        private const val containerHeight = 964

        private const val youTubeVideoWidth = 1489
        private const val youTubeVideoHeight = 838

        private const val closeButtonWidth = 82
        private const val closeButtonHeight = 84

        @JvmStatic
        fun showYouTubeDialog(
            activity: Activity,
            youTubeVideoId: String,
            onClosedListener: OnClosedListener
        ) {
            // The dialog is built and shown on the UI thread, so callers may invoke this from any
            // thread.
            activity.runOnUiThread {
                YoutubeDialog(activity).apply {
                    // The id and listener are set before show, because show runs onCreate, which
                    // starts the player that later reads the id.
                    setYouTubeVideoId(youTubeVideoId)
                    this.onClosedListener = onClosedListener
                    show()
                }
            }
        }
    }
}
