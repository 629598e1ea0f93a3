/*
 * Playback events, each receiving the audio path; onPlaying also receives a long value.
 */
package com.netease.xcbw;

interface IAudioPlayCallback {
    public void onPrepared(String path);
    public void onError(String path, String err);
    public void onCompletion(String path);
    public void onInterrupt(String path);
    public void onPlaying(String path, long current);
}
