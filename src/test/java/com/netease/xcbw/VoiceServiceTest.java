/*
 * Drives the static VoiceService calls for recording and playback under Robolectric and checks the
 * VoiceListener messages they send through UnityPlayer.messages, along with the recorder and
 * player settings seen through their shadows. Recording and playback progress on the main looper,
 * so tests advance it by set amounts of time to let volume updates and completion happen. The
 * wrapped MediaRecorder and MediaPlayer are private fields of VoiceService's static recorder and
 * player objects and are read by reflection.
 */
package com.netease.xcbw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VoiceServiceTest {
    private Activity activity;
    private ShadowAudioManager audio;

    @Before
    public void setUp() {
        // The static recorder, player and maximum length carry over between tests, so each is
        // reset, the length to 0.
        VoiceService.recorder = null;
        VoiceService.player = null;
        VoiceService.SetMaxAudioLength(0);
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        audio = shadowOf((AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
        // Every source reports a 2340 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2340, 0));
    }

    @Test
    public void recordThenPlay() {
        VoiceService.InitRecordMgr(activity);
        VoiceService.StartRecord(activity);
        ShadowMediaRecorder recorder = shadowOf(recorder());
        // Recording uses AMR narrow-band at 8000 Hz, into a file in the cache dir whose name ends
        // in amr.
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, recorder.getOutputFormat());
        assertEquals(8000, recorder.getAudioSamplingRate());
        String path = recorder.getOutputPath();
        assertTrue(path.startsWith(activity.getCacheDir() + "/") && path.endsWith("amr"));
        // 600 ms of looper time yields three volume updates, all 0.0.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        VoiceService.StopRecord();
        // The length in OnRecordSuccess is the 2340 ms duration in seconds, 2.34, and the success
        // message comes before the StopRecord log.
        assertEquals(Arrays.asList(
                "VoiceListener|OnUpdateRecordPermission|Permitted",
                "VoiceListener|LogMsg|onRecordReady",
                "VoiceListener|OnRecordStart|onRecordStart",
                "VoiceListener|OnUpdateRecordVolume|0.0",
                "VoiceListener|OnUpdateRecordVolume|0.0",
                "VoiceListener|OnUpdateRecordVolume|0.0",
                "VoiceListener|OnRecordSuccess|" + path + ",2.34",
                "VoiceListener|LogMsg|API Call StopRecord"), UnityPlayer.messages);
        // A further second adds no message, so volume updates stopped with the recording.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(8, UnityPlayer.messages.size());

        UnityPlayer.messages.clear();
        VoiceService.StartPlay(path, activity);
        assertTrue(VoiceService.IsPlaying());
        // Three seconds outlasts the 2340 ms clip, so playback completes and IsPlaying turns
        // false.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(VoiceService.IsPlaying());
        assertEquals(Arrays.asList("VoiceListener|OnPlayPrepare|" + path,
                "VoiceListener|OnPlayCompletion|" + path), UnityPlayer.messages);
    }

    @Test
    public void maxLengthCancelAndNoFileEndings() {
        VoiceService.SetMaxAudioLength(15000);
        VoiceService.StartRecord(activity);
        // The configured length in ms becomes the recorder's maximum duration.
        assertEquals(15000, shadowOf(recorder()).getMaxDuration());
        String path = shadowOf(recorder()).getOutputPath();
        // Firing the max-duration info ends the recording as a success whose length is the 15000
        // ms limit in seconds, 15.0.
        shadowOf(recorder()).getInfoListener().onInfo(recorder(), MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertTrue(UnityPlayer.messages.contains("VoiceListener|OnRecordReachedMaxTime|onRecordReachedMaxTime"));
        assertTrue(UnityPlayer.messages.contains("VoiceListener|OnRecordSuccess|" + path + ",15.0"));

        UnityPlayer.messages.clear();
        VoiceService.StartRecord(activity);
        // A cancel here is only logged, with no OnRecordCancel message, and a recording without a
        // file succeeds with the noSaveFileCondition marker in place of a path.
        VoiceService.CancelRecord();
        VoiceService.StartRecordNoSaveFile(activity);
        VoiceService.StopRecordNoSaveFile();
        assertFalse(UnityPlayer.messages.contains("VoiceListener|OnRecordCancel|onRecordCancel"));
        assertTrue(UnityPlayer.messages.contains("VoiceListener|LogMsg|API Call CancelRecord"));
        assertTrue(UnityPlayer.messages.contains("VoiceListener|OnRecordSuccess|noSaveFileCondition"));
    }

    @Test
    public void focusLossErrorsAndRefusedFocusAreReported() throws Exception {
        VoiceService.StartRecord(activity);
        String path = shadowOf(recorder()).getOutputPath();
        // Creating the output file makes its removal on focus loss observable.
        new File(path).createNewFile();
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(new File(path).exists());
        VoiceService.StartRecord(activity);
        shadowOf(recorder()).getErrorListener().onError(recorder(), MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        // Refuses the next audio focus request so the following start fails.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        VoiceService.StartRecord(activity);
        // Only membership is checked across focus loss, recorder error and refused focus, not
        // which event sent which message.
        assertTrue(UnityPlayer.messages.containsAll(Arrays.asList("VoiceListener|OnRecordCancel|onRecordCancel",
                "VoiceListener|OnRecordFailed|onRecordFail", "VoiceListener|LogMsg|start failed")));

        UnityPlayer.messages.clear();
        VoiceService.StartPlay("/a", activity);
        VoiceService.StopPlay();
        assertFalse(VoiceService.IsPlaying());
        VoiceService.StartPlay("/a", activity);
        // The player object's private field holds the MediaPlayer whose error listener is fired.
        MediaPlayer player = org.robolectric.util.ReflectionHelpers.getField(VoiceService.player, "player");
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        // The error reports the path and then logs the extra code: MEDIA_ERROR_IO is -1004.
        assertEquals(Arrays.asList("VoiceListener|OnPlayError|/a", "VoiceListener|LogMsg|-1004"), UnityPlayer.messages);
    }

    /**
     * Reads the field from whatever recorder object VoiceService holds now, so it follows each new
     * StartRecord.
     */
    private MediaRecorder recorder() {
        return org.robolectric.util.ReflectionHelpers.getField(VoiceService.recorder, "recorder");
    }
}
