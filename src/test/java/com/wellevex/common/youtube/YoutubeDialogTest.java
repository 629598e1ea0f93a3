/*
 * Shows YoutubeDialog over a UnityPlayerActivity and finds it through ShadowDialog. It then checks
 * the player view's videoId, playing and released fields before and after the close view is
 * clicked.
 */
package com.wellevex.common.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class YoutubeDialogTest {

    @Test
    public void theDialogPlaysTheVideoAndClosesWithItsButton() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The one-slot array lets the lambda record that the close callback ran, because a local
        // boolean could not be assigned from inside it.
        boolean[] closed = new boolean[1];
        YoutubeDialog.showYouTubeDialog(activity, "video-1", () -> closed[0] = true);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        YouTubePlayerView player = dialog.findViewById(R.id.youtube_view);
        assertEquals("video-1", player.videoId);
        assertTrue(player.playing);

        // The click alone must hide the dialog, run the callback and release the player, since the
        // asserts follow with no looper idling.
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(closed[0]);
        assertTrue(player.released);
    }
}
