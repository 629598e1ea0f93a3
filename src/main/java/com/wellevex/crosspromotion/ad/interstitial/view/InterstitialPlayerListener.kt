/*
 * Bridges YouTube player events to an InterstitialAdView. Once the player is ready it is muted,
 * handed to the view and given the ad's video. Progress seconds are copied into the view, and a
 * finished video is rewound to the start. Errors and state changes go both to logcat and to the
 * debug view, so playback problems can be traced on a device.
 */
package com.wellevex.crosspromotion.ad.interstitial.view

import android.util.Log

import com.wellevex.common.debugview.DebugViewManager
import com.wellevex.common.debugview.LogType
import com.wellevex.crosspromotion.utils.Logger2
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener

class InterstitialPlayerListener(private val adView: InterstitialAdView): AbstractYouTubePlayerListener() {

    override fun onCurrentSecond(
        youTubePlayer: YouTubePlayer,
        second: Float
    ) {
        super.onCurrentSecond(youTubePlayer, second)
        // This is stored on every progress tick, so the view always holds the latest playback
        // position in seconds.
        adView.currentSecond = second
    }

    override fun onReady(youTubePlayer: YouTubePlayer) {
        super.onReady(youTubePlayer)
        Logger2.log("Mute the youtube play.")
        youTubePlayer.mute()
        Logger2.log("youtube on ready")
        // The view has no player reference until this callback fires.
        adView.player = youTubePlayer
        // If the view has no ad source data yet, nothing is loaded. Otherwise the video starts at
        // 0 seconds.
        adView.adSourceData?.let { data -> youTubePlayer.loadVideo(data.getDisplaySource(), 0.0f) }
    }

    override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
        super.onError(youTubePlayer, error)
        val msg = "播放时出错 onError $error"
        Log.e("CrossPromotionSdk", msg)
        DebugViewManager.logWithTime(LogType.NORMAL_LOG, msg)
    }

    override fun onStateChange(
        youTubePlayer: YouTubePlayer,
        state: PlayerConstants.PlayerState
    ) {
        val msg = "onYoutubeStateChange = $state"
        Log.e("CrossPromotionSdk", msg)
        DebugViewManager.logWithTime(LogType.NORMAL_LOG, msg)
        super.onStateChange(youTubePlayer, state)
        // Playback is rewound to 0 seconds when it ends. Every other state is only logged.
        if (state == PlayerConstants.PlayerState.ENDED) youTubePlayer.seekTo(0.0f)
    }

    override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float) {
        super.onVideoLoadedFraction(youTubePlayer, loadedFraction)
        Logger2.log("onVideoLoadedFraction = $loadedFraction")
    }
}
