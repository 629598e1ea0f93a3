/*
 * Static helpers for voice features: a check for mounted external storage, unique cache-file paths
 * for recordings, and taking and releasing transient audio focus on the music stream.
 */
package com.netease.xcbw;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;

import java.util.UUID;

public class Util {
    public static boolean hasSdcard() {
        // A read-only mount reports a different state from MEDIA_MOUNTED, so it yields false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))//判断sd卡是否存在
        {
            return true;
        }
        return false;
    }

    public static String GenerateFilePath(Context context){
        // A random UUID makes each call return a new name in the app's cache directory, so
        // recordings do not overwrite each other.
        return context.getCacheDir()+"/"+ UUID.randomUUID() + "amr";
    }

    public static boolean requestAudioFocus(Context context,  AudioManager.OnAudioFocusChangeListener listener) {
        boolean bRet = false;
        // With a null context or listener this returns false without asking the system.
        if (context != null && listener != null) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Transient gain asks other audio to pause or duck for a short use rather than give up
            // focus for good.
            int result = am.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                bRet = true;
            }
        }

        return bRet;
    }

    public static void abandonAudioFocus(Context context, AudioManager.OnAudioFocusChangeListener listener){
        // Unlike requestAudioFocus, there is no null guard here, so context must be non-null.
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(listener);
    }
}
