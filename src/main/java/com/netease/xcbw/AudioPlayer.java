/*
 * Wraps one MediaPlayer that plays one file path at a time and ties playback to audio focus taken
 * through Util. Callers call setDataSource and then start with a stream type. start requests
 * focus, prepares synchronously and plays. Playback ends through stop, a focus change, completion,
 * error or info. The focused flag is shared by start, the listeners and releaseAudioFocus, so
 * focus is abandoned at most once per successful request.
 */
package com.netease.xcbw;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

class AudioPlayer
{
    private MediaPlayer player = null;
    private Context context = null;
    private String curFilePath = null;
    private boolean focused = false;

    public AudioPlayer(Context context, final IAudioPlayCallback callback)
    {
        this.context = context;

        player = new MediaPlayer();

        // Listeners are registered only when a callback is given. Each one reports curFilePath,
        // which is the path from the latest setDataSource.
        if (callback != null)
        {
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    @Override
                    public void onPrepared(MediaPlayer mp)
                    {
                        callback.onPrepared(curFilePath);
                    }
                });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener()
                {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra)
                    {
                        callback.onError(curFilePath, String.valueOf(extra));
                        releaseAudioFocus();
                        // Returning true marks the error as handled, so MediaPlayer does not go on
                        // to call the completion listener.
                        return true;
                    }
                });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        callback.onCompletion(curFilePath);
                        releaseAudioFocus();
                    }
                });
            player.setOnInfoListener(new MediaPlayer.OnInfoListener()
                {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra)
                    {
                        // Info events are also reported through onError with the extra value, and
                        // they release focus. Returning false leaves the event marked as
                        // unhandled.
                        callback.onError(curFilePath, String.valueOf(extra));
                        releaseAudioFocus();
                        return false;
                    }
                });
        }
    }

    public void setDataSource(String filePath)
    {
        // reset puts the player back in the idle state, which setDataSource needs after an earlier
        // play. curFilePath is set before the call, so it holds the new path even if setDataSource
        // throws.
        player.reset();

        try
        {
            curFilePath = filePath;
            player.setDataSource(filePath);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public boolean start(int streamType)
    {
        // AudioFocus
        focused = Util.requestAudioFocus(context, mOnAudioFocusChangeListener);

        // When focus is denied, the player is not touched and the caller gets false.
        if (!focused)
        {
            return false;
        }

        try
        {
            player.setAudioStreamType(streamType);
            player.prepare();
            player.start();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();

            // Any failure in prepare or start gives back the focus that was just obtained.
            releaseAudioFocus();
            return false;
        }
    }

    public boolean isPlaying()
    {
        return player.isPlaying();
    }

    public void stop()
    {
        // Stops and releases focus only while the player is playing. After completion or an error,
        // the listeners have already released focus.
        if (player.isPlaying())
        {
            player.stop();
            releaseAudioFocus();
        }
    }

    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener(){
        @Override
        public void onAudioFocusChange(int focusChange)
        {
            // Every case, including a focus gain, ends in stop, so any focus change ends playback.
            switch (focusChange)
            {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_GAIN:
                    stop();
                    break;
                default:
                    stop();
                    break;
            }
        }
    };

    private void releaseAudioFocus()
    {
        // The flag makes repeated calls from stop and the listeners harmless: only the first one
        // abandons focus.
        if (focused)
        {
            Util.abandonAudioFocus(context, mOnAudioFocusChangeListener);
            focused = false;
        }
    }
}
