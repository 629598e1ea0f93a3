/*
 * Plays a video file over the current Unity activity through one shared instance, m_Inst, which
 * the static PlayVideo, StopVideo and OnResume calls use. ShowVideoView inflates a layout looked
 * up by resource name, adds it on top of the content, starts playback and registers the instance
 * for headset plug broadcasts. removeNewView hides the layout, clears the view fields and
 * unregisters the receiver. The non-null video field marks a video as showing: OnResume and
 * onReceive restart playback only then.
 */
package com.netease.tools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class VideoPlayer extends BroadcastReceiver{
	private static String TAG = "VideoPlayer";
	static VideoPlayer m_Inst = new VideoPlayer();
	private VideoView video;
	private ViewGroup newView;
	private Button jump_button;
	private Button fullscreen_button;
	private View currView;
	/**
	 * The file check runs on the caller's thread; a missing file is logged and nothing is posted.
	 */
	public void ShowVideoView(final String filepath)
	{
		// 检查文件是否存在
		if (!new File(filepath).exists()) {
			Log.e(TAG, "Video not found: " + filepath);
			return;
		}
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (newView != null) {
					if (video != null) {
						video.stopPlayback();
					}
					// runOnUiThread runs its task immediately when already on the UI thread, so
					// the old overlay is hidden and its receiver unregistered before the new one
					// is set up.
					removeNewView();
				}
				// 获取当前焦点
				currView = activity.getCurrentFocus();
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
				// Registered on every show and balanced by the single unregister in removeNewView.
				activity.registerReceiver(VideoPlayer.this, intentFilter);

				// Layouts and ids are found by name at run time, so the host app must contain
				// these resources; getIdentifier returns 0 when a name is missing.
				int newViewId = activity.getResources().getIdentifier("jump_video", "layout", activity.getPackageName());
				newView = (ViewGroup) View.inflate(activity, newViewId, null);
				// 把布局加进去
				activity.addContentView(newView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				//设置播放器，按钮
				int videoViewId = activity.getResources().getIdentifier("video_view", "id", activity.getPackageName());
				video = (VideoView) newView.findViewById(videoViewId);

				int jump_button_id = activity.getResources().getIdentifier("jump_button", "id", activity.getPackageName());
				jump_button = (Button) newView.findViewById(jump_button_id);
				// The skip button starts hidden; the fullscreen button toggles it.
				jump_button.setVisibility(View.INVISIBLE);
				int fullscreen_button_id = activity.getResources().getIdentifier("fullscreen_button", "id", activity.getPackageName());
				fullscreen_button = (Button) newView.findViewById(fullscreen_button_id);

				video.setVideoPath(filepath);
				video.requestFocus();
				video.start();
				// Places the video surface above the window so the overlay is not covered.
				video.setZOrderOnTop(true);


				// 视频播放完成事件监听
				video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer player) {
						// Completion hides the overlay without calling stopPlayback.
						removeNewView();
					}
				});

				//跳过按钮
				jump_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (video != null) {
							video.stopPlayback();
						}
						removeNewView();
					}
				});
				fullscreen_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(jump_button==null)
						{
							return;
						}
						if(jump_button.getVisibility()!=View.VISIBLE)
						{
							jump_button.setVisibility(View.VISIBLE);
						}else{
							jump_button.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
		});
	}

	/**
	 * The overlay is set to GONE rather than detached, so its views stay in the activity's
	 * hierarchy.
	 */
	public void removeNewView() {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
	         @Override
	         public void run() {
	        	 // Because of this guard, repeated calls do nothing, and unregisterReceiver runs
	        	 // at most once per show.
	        	 if (newView != null) {
	 				
	 				if (video != null) {
	 					video.setVisibility(View.GONE);
	 				}

	 				if (newView != null) {
	 					newView.setVisibility(View.GONE);
	 				}
	 				newView = null;
	 				video = null;
	 				jump_button = null;
	 				fullscreen_button = null;
	 				activity.unregisterReceiver(VideoPlayer.this);
	 			}
	         }
		});
	       
	}
	/**
	 * Called from Unity on resume; it restarts playback only while an overlay is showing.
	 */
	public static void OnResume(){
		if (m_Inst.video!=null)
		{
			m_Inst.video.requestFocus();
			m_Inst.video.start();
			m_Inst.video.setZOrderOnTop(true);
		}
		
	}
	public static void PlayVideo(String filepath){
		m_Inst.ShowVideoView(filepath);
	}
	public static void StopVideo(){
		m_Inst.removeNewView();
	}

	/**
	 * ACTION_HEADSET_PLUG is a sticky broadcast, so this can fire right after registration as well
	 * as on plug changes. Either way it only restarts a video that is still showing.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Resume playback when the headset state changes
		if (video!=null)
		{
			video.requestFocus();
			video.start();
			video.setZOrderOnTop(true);
		}
		
	}

}
