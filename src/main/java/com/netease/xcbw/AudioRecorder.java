/*
 * Records mono AMR-NB microphone audio to a given path with a MediaRecorder, bounded by a maximum
 * length, and reports progress to an IAudioRecordCallback. startRecord requests audio focus
 * through Util, configures and starts the recorder, and begins a Handler loop that reports a level
 * every SPACE ms. A recording ends in completeRecord, which keeps the file and reports
 * "path,seconds", or in cancelRecord, which deletes it. Both null the recorder and end the level
 * loop. Focus changes, recorder errors and info events all lead into these two methods, so
 * recorder, curFilePath, recording and focused are state they all reset.
 */
package com.netease.xcbw;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;

class AudioRecorder
{
    private MediaRecorder recorder = null;
    private Context context = null;
    private final int MAX_RECORD_LENGTH = 30 * 1000;
    /**
     * Maximum length in milliseconds, passed to setMaxDuration and reported as the duration when
     * that limit is hit.
     */
    private int maxLength = 0;
    private boolean recording = false;
    private String curFilePath = null;
    private boolean focused = false;

    /**
     * Built without a Looper argument, so it binds to the constructing thread's looper. The level
     * loop runs on that thread.
     */
    private final Handler mHandler = new Handler();
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };
    /**
     * Divisor for the raw amplitude. At 1, the ratio equals the amplitude itself.
     */
    private int BASE = 1;
    private int SPACE = 300;// ms
    private IAudioRecordCallback callback;

    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener(){
        @Override
        public void onAudioFocusChange(int focusChange)
        {
            // Any focus change, including a gain, cancels the recording. The file is deleted,
            // onRecordCancel is sent and focus is released.
            switch (focusChange)
            {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_GAIN:
                    cancelRecord(true,true);
                    break;
                default:
                    cancelRecord(true,true);
                    break;
            }
        }};

    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener(){
        @Override
        public void onError(MediaRecorder mr, int what, int extra){
            // The failure is reported here, so cancelRecord is told not to send onRecordCancel as
            // well. It still deletes the partial file.
            if (callback != null){
                callback.onRecordFail();
            }
            cancelRecord(false, true);
        }
    };

    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener(){
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra){
            // When what is 800, the callback first receives maxLength, and completion uses
            // maxLength as the duration instead of measuring the file. Any other info event also
            // completes the recording, but measures it.
            if (what == 800){
                if (callback != null){
                    callback.onRecordReachedMaxTime(maxLength);
                }
                completeRecord(true, true);
            } else {
                completeRecord(false, true);
            }
        }
    };

    public AudioRecorder(Context context, int maxLength, IAudioRecordCallback callback)
    {
        this.context = context;
        // A zero or negative value becomes 30000 ms. For example, 0 gives 30000 and 15000 stays
        // 15000.
        this.maxLength = maxLength <= 0 ? 30 * 1000 : maxLength ;
        this.callback = callback;
    }

    /**
     * noticeFlag controls onRecordCancel and stopFlag controls releasing focus. The result is true
     * only if reset and release did not throw. With no recorder, no file is deleted and no
     * callback is sent, but the level loop is still removed.
     */
    public boolean cancelRecord(boolean noticeFlag, boolean stopFlag)
    {
        boolean retval = false;

        recording = false;

        if (recorder != null)
        {
            try
            {
                recorder.reset();
                recorder.release();
                retval = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // The recorder is nulled even when release throws, so later calls take the
                // no-recorder path and updateMicStatus stops rescheduling itself.
                recorder = null;
            }

            if (curFilePath != null)
            {
                File file = new File(curFilePath);

                if (file.exists())
                {
                    file.delete();
                }
            }

            curFilePath = "";

            if (callback != null && noticeFlag)
            {
                callback.onRecordCancel();
            }
        }

        if (stopFlag)
        {
            releaseAudioFocus();
        }

        mHandler.removeCallbacks(mUpdateMicStatusTimer);

        return retval;
    }

    /**
     * stop finalizes the output file before release. Here stopFlag decides whether the saved file
     * is reported, not whether focus is released: focus is always released below.
     */
    public boolean completeRecord(boolean reachedMaxTimeFlag, boolean stopFlag)
    {
        boolean retval = false;

        if (recorder != null)
        {
            try
            {
                recorder.stop();
                recorder.release();
                retval = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                recorder.release();
            }
            finally
            {
                recorder = null;
                recording = false;
            }

            if (callback != null)
            {
                String retStr = null;

                if (stopFlag  && curFilePath != null && curFilePath.length() > 0)
                {
                    File oldFile = new File(curFilePath);
                    long totalTime = reachedMaxTimeFlag? maxLength : getAudioDuration();
                    // For example, a measured 12340 ms at /a.amr gives "/a.amr,12.34". With the
                    // limit reached and maxLength 30000, it gives "/a.amr,30.0".
                    retStr = String.format("%s,%s", oldFile.getPath(), String.valueOf(totalTime / 1000.0f));
                }
                else
                {
                    // This marker goes to onRecordSuccess when stopFlag is false or there is no
                    // path.
                    retStr = "noSaveFileCondition";
                }
                callback.onRecordSuccess(retStr);
            }
            curFilePath = "";
        }

        releaseAudioFocus();

        mHandler.removeCallbacks(mUpdateMicStatusTimer);
        return retval;
    }

    public void InitRecordMgr()
    {
        // Reports "Permitted" to the callback without checking anything.
        if (callback != null)
        {
            callback.onUpdateRecordPermission("Permitted");
        }
    }

    /**
     * Reports ratio = amplitude / BASE as 20·log10(ratio)/100. For example, amplitude 1000 gives
     * 60/100 = 0.6, and an amplitude of 1 or less gives 0. It reposts itself only while a recorder
     * exists, so nulling the recorder ends the loop.
     */
    private void updateMicStatus()
    {
        if (recorder != null)
        {
            double ratio = 0.0;
            double db = 0;// 分贝

            try
            {
                ratio = (double)recorder.getMaxAmplitude() / BASE;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (ratio > 1)
            {
                db = 20 * Math.log10(ratio) / 100.0;
            }

            if (callback != null)
            {
                callback.onUpdateRecordVolume((float)db);
            }

            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }

    public boolean startRecord(String path)
    {
        if (recorder != null)
        {
            // A recorder left from an earlier session is cancelled silently and focus is kept. Its
            // file is deleted before the new request.
            cancelRecord(false, false);
        }

        // AudioFocus
        focused = Util.requestAudioFocus(context, mOnAudioFocusChangeListener);
        if (!focused)
        {
            return false;
        }
        recorder = new MediaRecorder();
        recorder.setOnErrorListener(errorListener);
        recorder.setOnInfoListener(infoListener);
        // MediaRecorder needs this order: audio source before output format, format before
        // encoder, and output file before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setAudioChannels( 1 );
        recorder.setAudioSamplingRate( 8000 );
        recorder.setAudioEncodingBitRate( 5900 );
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // When this limit is reached, the info listener fires, which completes the recording.
        recorder.setMaxDuration(maxLength);
        recorder.setOutputFile(path);
        curFilePath = path;

        try
        {
            recorder.prepare();
            // onRecordReady fires after prepare and before start, and onRecordStart fires after
            // start. The first level report follows at once, and later ones come every SPACE ms.
            if (callback!=null)
            {
                callback.onRecordReady();
            }
            recorder.start();
            if (callback!=null)
            {
                callback.onRecordStart(curFilePath);
            }
            updateMicStatus();
            recording = true;
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();

            // On failure the recorder is released, focus is given back, the partial file is
            // deleted and onRecordFail is sent, and the method returns false.
            recorder.release();
            recorder = null;
            releaseAudioFocus();

            File file = new File(curFilePath);
            if (file.exists())
            {
                file.delete();
            }
            if (callback!=null)
            {
                callback.onRecordFail();
            }
            return false;
        }
    }

    /**
     * Measures the file at curFilePath by preparing a temporary MediaPlayer on it. The result is
     * in milliseconds, and 0 if opening or preparing fails.
     */
    private long getAudioDuration()
    {
        long totalTimeLong = 0;
        MediaPlayer player = new MediaPlayer();
        try
        {
            player.setDataSource(curFilePath);
            player.prepare();
            totalTimeLong = player.getDuration();
            player.stop();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            player.release();
        }

        return totalTimeLong;
    }

    private void releaseAudioFocus()
    {
        // Only the first call after a successful request abandons focus.
        if (focused)
        {
            Util.abandonAudioFocus(context, mOnAudioFocusChangeListener);
            focused = false;
        }
    }
}
