/*
 * Drives the static VideoPlayer calls against a Robolectric activity and checks the overlay they
 * add: the video path and play state through ShadowVideoView, the skip and fullscreen buttons,
 * resuming after a pause, and closing by stop, skip or completion. PlayVideo's work is posted to
 * the main looper, so each call is followed by idling the looper before the views are looked up. A
 * path to a file that does not exist is expected to add no overlay at all.
 */
package com.netease.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.drarotia.uno.unity.res.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own freshly set-up activity
     * for the overlay to attach to.
     */
    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    @Test
    public void playShowsTheOverlayAndStopHidesIt() throws Exception {
        String path = movie();
        VideoPlayer.PlayVideo(path);
        ShadowLooper.idleMainLooper();
        VideoView video = activity.findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(video);
        assertEquals(path, player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        View skip = activity.findViewById(R.id.jump_button);
        // The skip button stays hidden until the fullscreen control is clicked.
        assertEquals(View.INVISIBLE, skip.getVisibility());
        activity.findViewById(R.id.fullscreen_button).performClick();
        assertEquals(View.VISIBLE, skip.getVisibility());

        // Both OnResume and a headset-plug broadcast are expected to restart a paused video, so
        // the video is paused before each and START is checked after.
        video.pause();
        VideoPlayer.OnResume();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        video.pause();
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        VideoPlayer.StopVideo();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, ((View) video.getParent()).getVisibility());
        // Stopping also unregisters the player: no receiver on the application may still be a
        // VideoPlayer instance.
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream().noneMatch(r -> r.getBroadcastReceiver() instanceof VideoPlayer));
    }

    @Test
    public void skipAndCompletionCloseTheOverlay() throws Exception {
        VideoPlayer.PlayVideo(movie());
        ShadowLooper.idleMainLooper();
        VideoView video = activity.findViewById(R.id.video_view);
        activity.findViewById(R.id.jump_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
        assertEquals(View.GONE, video.getVisibility());

        VideoPlayer.PlayVideo(movie());
        ShadowLooper.idleMainLooper();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first overlay, only hidden by the skip, can still match R.id.video_view, so the
        // second is taken from the content view's last child rather than by an activity-wide
        // lookup.
        VideoView second = content.getChildAt(content.getChildCount() - 1).findViewById(R.id.video_view);
        // Fires the completion listener the overlay registered as if playback had ended, passing
        // null for the player.
        shadowOf(second).getOnCompletionListener().onCompletion(null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, second.getVisibility());
    }

    @Test
    public void aMissingFileShowsNothing() {
        VideoPlayer.PlayVideo(new File(activity.getCacheDir(), "none.mp4").getPath());
        ShadowLooper.idleMainLooper();
        assertNull(activity.findViewById(R.id.video_view));
    }

    /**
     * An empty file in the cache dir gives PlayVideo an existing path, which is what separates
     * these tests from the missing-file case.
     */
    private String movie() throws Exception {
        File file = File.createTempFile("intro", ".mp4", activity.getCacheDir());
        return file.getPath();
    }
}
