/*
 * Plain stand-in for the android-youtube-player library's player view: no video service is
 * reached. initialize() hands the listener a player that is ready at once; the player keeps the
 * loaded video id, its position and whether it plays, and release() stops it.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.PlayerUiController;

public class YouTubePlayerView extends FrameLayout {
    public String videoId;
    public float second;
    public boolean playing;
    public boolean released;
    public boolean muted;
    public boolean playPauseButtonShown = true;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(AbstractYouTubePlayerListener listener, boolean handleNetworkEvents, IFramePlayerOptions options) {
        listener.onReady(new YouTubePlayer() {
            @Override
            public void loadVideo(String id, float startSeconds) {
                videoId = id;
                second = startSeconds;
                playing = !released;
            }

            @Override
            public void play() {
                playing = !released;
            }

            @Override
            public void pause() {
                playing = false;
            }

            @Override
            public void seekTo(float time) {
                second = time;
            }

            @Override
            public void mute() {
                muted = true;
            }
        });
    }

    public PlayerUiController getPlayerUiController() {
        return show -> playPauseButtonShown = show;
    }

    public void release() {
        released = true;
        playing = false;
    }
}
