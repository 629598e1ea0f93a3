/*
 * Drives the YouTube player shown in an InterstitialAdDialog and reports back into that dialog.
 * When the player is ready, it is muted, stored on the dialog and given the ad's video id.
 * Position updates go to the dialog's seekTime, an ended video is sought back to zero, and errors
 * and load progress are only logged.
 */
package com.wellevex.crosspromotion.ad.interstitial.view

import com.wellevex.crosspromotion.bean.InterstitialAdSourceData
import com.wellevex.crosspromotion.utils.SdkLogger
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener

class InterstitialYouTubeListener internal constructor(internal val interstitialAd: InterstitialAdDialog) :
    AbstractYouTubePlayerListener() {

    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
        super.onCurrentSecond(youTubePlayer, second)
        // seekTime is overwritten on every tick, so it holds the last reported position in
        // seconds.
        interstitialAd.seekTime = second
    }

    override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
        super.onError(youTubePlayer, error)
        SdkLogger.logError("播放时出错 onError $error")
    }

    override fun onReady(youTubePlayer: YouTubePlayer) {
        super.onReady(youTubePlayer)
        SdkLogger.logDebug("Mute the youtube play.")
        youTubePlayer.mute()
        SdkLogger.logDebug("youtube on ready")
        val mInterstitialAd = interstitialAd
        // The player is stored before any video is loaded, so the dialog holds it even when adData
        // is null and no video starts.
        mInterstitialAd.youTubePlayer = youTubePlayer
        val adData: InterstitialAdSourceData? = mInterstitialAd.adData
        if (adData != null) {
            val id = adData.displaySource // 视频id
            youTubePlayer.loadVideo(id, 0f) // 开启视频
        }
    }

    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
        // 监听播放器的状态
        SdkLogger.logError("onYoutubeStateChange = $state")
        super.onStateChange(youTubePlayer, state)
        if (state == PlayerConstants.PlayerState.ENDED) {
            // On ENDED the position returns to 0 seconds. Every other state is only logged.
            youTubePlayer.seekTo(0f)
        }
    }

    override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float) {
        super.onVideoLoadedFraction(youTubePlayer, loadedFraction)
        SdkLogger.logDebug("onVideoLoadedFraction = $loadedFraction")
    }
}
