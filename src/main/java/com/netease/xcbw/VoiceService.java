/*
 * Static bridge between Unity and native voice recording and playback. Unity calls the static
 * methods, which lazily create one shared AudioRecorder and one shared AudioPlayer and keep them
 * in static fields for the life of the process. Recorder events arrive through the single
 * audioRecordCallback, and playback events through a callback built in StartPlay. Both forward
 * each event to Unity with UnitySendMessage on the GameObject named "VoiceListener", each event
 * going to its own method name, and diagnostics going to LogMsg. Starting a recording also stops
 * any playback in progress.
 */
package com.netease.xcbw;

import android.app.Activity;
import android.media.AudioManager;

import com.unity3d.player.UnityPlayer;

public class VoiceService {
    public static final String TAG = "Unity";
    /**
     * Limit in milliseconds; the default 30 * 1000 is 30 seconds.
     */
    static int MAX_AUDIO_LEN = 30 * 1000;

    public static void SetMaxAudioLength(int len){
        // Zero or negative falls back to the 30-second default, e.g. SetMaxAudioLength(-5) leaves
        // 30000. The value reaches a recorder only through its constructor, so it should be set
        // before the first recorder is created.
        MAX_AUDIO_LEN =  len <= 0 ? 30 * 1000 : len;
    }

    public static void InitRecordMgr(Activity context){
        Log("InitRecordMgr");
        // The application context is passed, so the static recorder does not keep the calling
        // Activity alive.
        if(recorder == null)
            recorder = new AudioRecorder(context.getApplicationContext(), MAX_AUDIO_LEN, audioRecordCallback);
        recorder.InitRecordMgr();
    }

    public static void StartRecord(Activity context){
        Log("StartRecord");
        if(recorder == null)
            recorder = new AudioRecorder(context.getApplicationContext(), MAX_AUDIO_LEN, audioRecordCallback);
        // Each recording gets a fresh path from Util.GenerateFilePath.
        String file = Util.GenerateFilePath(context.getApplicationContext());
        // A failed start is only reported to Unity's LogMsg; the code below still stops playback.
        if(!recorder.startRecord(file)){
            UnityPlayer.UnitySendMessage("VoiceListener", "LogMsg", "start failed");
        }
        // Playback is stopped after the recording has been started, whether or not the start
        // succeeded.
        if(IsPlaying())
            StopPlay();
    }

    public static void StopRecord(){
        Log("StopRecord");
        if(recorder != null){
            // Differs from StopRecordNoSaveFile only in passing true as the second argument.
            recorder.completeRecord(false, true);
            UnityPlayer.UnitySendMessage("VoiceListener", "LogMsg", "API Call StopRecord");
        }
    }

    public static void CancelRecord(){
        Log("CancelRecord");
        if(recorder != null) {
            recorder.cancelRecord(false, true);
            UnityPlayer.UnitySendMessage("VoiceListener", "LogMsg", "API Call CancelRecord");
        }
    }

    public static void StartPlay(String file, Activity context){
        Log("StartPlay");
        // A new callback is built on every call, but it is only used when the player is first
        // created; later calls keep the first one, which forwards the same events.
        IAudioPlayCallback playerCallback = new IAudioPlayCallback() {
            @Override
            public void onPrepared(String path) {
                Log("onPrepared path = " + path);
                UnityPlayer.UnitySendMessage("VoiceListener", "OnPlayPrepare", path);
            }

            @Override
            public void onCompletion(String path) {
                Log("onCompletion path = " + path);
                UnityPlayer.UnitySendMessage("VoiceListener", "OnPlayCompletion", path);
            }

            @Override
            public void onInterrupt(String path) {
                Log("onInterrupt path = " + path);
                UnityPlayer.UnitySendMessage("VoiceListener", "OnPlayInterrupt", path);
            }

            @Override
            public void onError(String path, String err) {
                Log("onError path = " + path);
                UnityPlayer.UnitySendMessage("VoiceListener", "OnPlayError", path);
                // Unity receives the path in OnPlayError and the error text separately in LogMsg.
                UnityPlayer.UnitySendMessage("VoiceListener", "LogMsg", err);
            }

            @Override
            public void onPlaying(String path, long current) {
                // Progress is not forwarded to Unity.
                Log("onPlaying path = " + path);
            }
        };
        if(player == null)
            player = new AudioPlayer(context.getApplicationContext(), playerCallback);

        // Whatever is playing is stopped before the data source is replaced.
        if(player.isPlaying())
            player.stop();

        player.setDataSource(file);
        player.start(AudioManager.STREAM_MUSIC);
        return;
    }

    public static void StopPlay(){
        Log("StopPlay");
        // A no-op when the player does not exist yet or is idle.
        if(player != null)
            if(player.isPlaying())
                player.stop();
    }

    public static boolean IsPlaying(){
        Log("IsPlaying");
        // Returns false before any playback has been started, since the player is created only by
        // StartPlay.
        if(player != null)
            return player.isPlaying();
        else
            return false;
    }

    /**
     * Created lazily and reused by every later call; neither field is cleared anywhere here.
     */
    static AudioPlayer player;
    static AudioRecorder recorder;
    /**
     * The shared listener for the single recorder; each event becomes a UnitySendMessage on
     * "VoiceListener". Most events send a fixed text, and only success, volume and permission send
     * data.
     */
    static IAudioRecordCallback audioRecordCallback = new IAudioRecordCallback(){

        @Override
        public void onRecordReady() {
            Log("onRecordReady");
            // Readiness goes only to LogMsg; there is no dedicated Unity method for it.
            UnityPlayer.UnitySendMessage("VoiceListener", "LogMsg", "onRecordReady");
        }

        @Override
        public void onRecordStart(String filePath) {
            Log("onRecordStart filePath = " + filePath);
            UnityPlayer.UnitySendMessage("VoiceListener", "OnRecordStart", "onRecordStart");
        }

        @Override
        public void onRecordSuccess(String file) {
            Log("onRecordSuccess content = " + file);
            // The recorded file path is the argument Unity receives.
            UnityPlayer.UnitySendMessage("VoiceListener", "OnRecordSuccess", file);
        }

        @Override
        public void onRecordFail() {
            Log("onRecordFail");
            UnityPlayer.UnitySendMessage("VoiceListener", "OnRecordFailed", "onRecordFail");
        }

        @Override
        public void onRecordCancel() {
            Log("onRecordCancel");
            UnityPlayer.UnitySendMessage("VoiceListener", "OnRecordCancel", "onRecordCancel");
        }

        @Override
        public void onRecordReachedMaxTime(int i) {
            Log("onRecordReachedMaxTime i = " + i);
            // Unity gets a fixed text, not the time value i.
            UnityPlayer.UnitySendMessage("VoiceListener", "OnRecordReachedMaxTime", "onRecordReachedMaxTime");
        }

        @Override
        public void onUpdateRecordVolume(float db) {
            Log("onUpdateRecordVolume db = " + db);
            // The float is sent as text, e.g. 12.5f becomes "12.5".
            UnityPlayer.UnitySendMessage("VoiceListener", "OnUpdateRecordVolume", String.valueOf(db));
        }

        @Override
        public void onUpdateRecordPermission(String arg) {
            Log("onUpdateRecordPermission arg = " + arg);
            UnityPlayer.UnitySendMessage("VoiceListener", "OnUpdateRecordPermission", arg);
        }
    };

    /**
     * Same steps as StartRecord, including generating a file path.
     */
    public static void StartRecordNoSaveFile(Activity activity) {
        Log("StartRecordNoSaveFile");
        if(recorder == null)
            recorder = new AudioRecorder(activity.getApplicationContext(), MAX_AUDIO_LEN, audioRecordCallback);
        String file = Util.GenerateFilePath(activity.getApplicationContext());
        if(!recorder.startRecord(file)){
            UnityPlayer.UnitySendMessage("VoiceListener", "LogMsg", "start failed");
        }
        if(IsPlaying())
            StopPlay();
    }

    public static void StopRecordNoSaveFile() {
        Log("StopRecordNoSaveFile");
        if(recorder != null){
            // Passing false as the second argument is the only difference from StopRecord; the
            // LogMsg text sent to Unity is the same.
            recorder.completeRecord(false, false);
            UnityPlayer.UnitySendMessage("VoiceListener", "LogMsg", "API Call StopRecord");
        }
    }

    private static void Log(String msg) {
    }
}
