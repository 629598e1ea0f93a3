/*
 * Plain stand-in for the android-youtube-player library's player (no video service here): the
 * calls the project makes.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public interface YouTubePlayer {
    void loadVideo(String videoId, float startSeconds);

    void play();

    void pause();

    void seekTo(float time);

    void mute();
}
