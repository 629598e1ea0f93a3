/*
 * Drives DebugViewManager's overlay UI through Robolectric's window manager: a float button in its
 * own window toggles a panel whose radio group switches ViewPager pages for net, BI and tool logs.
 * The helpers list the windows after running posted main-thread work, find a view by id across
 * them, and search a view tree for text. The test ends by checking that a show made while overlays
 * are not allowed, followed by hide, does not bring the button back when the activity restarts.
 */
package com.wellevex.common.debugview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.unity3d.player.UnityPlayerActivity;
import com.wellevex.common.R;
import com.wellevex.common.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DebugViewManagerTest {

    /**
     * Idles the main looper first, so windows added or removed by posted work are counted.
     */
    private static List<View> windows(Activity activity) {
        ShadowLooper.idleMainLooper();
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        return windowManager.getViews();
    }

    /**
     * Returns the first match across windows, or null when no window has the id.
     */
    private static View find(List<View> windows, int id) {
        for (View window : windows) {
            View view = window.findViewById(id);
            if (view != null) return view;
        }
        return null;
    }

    /**
     * Depth-first search for a TextView whose text contains the string.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void theFloatButtonTogglesThePanelWithItsPagesAndLogs() throws Exception {
        TestApp.start();
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Activity activity = game.get();
        // The log line is recorded before the panel exists and must still show up on the net page.
        DebugViewManager.init();
        DebugViewManager.log(LogType.NET_LOG, "request /v1/init");
        DebugViewManager.show(activity, 2);

        View button = null;
        for (View window : windows(activity)) {
            if (window instanceof TextView) button = window; // the round env button
        }
        assertNotNull(button);
        // The first click opens the panel.
        button.performClick();
        RadioGroup pages = (RadioGroup) find(windows(activity), R.id.radiogroup);
        ViewPager pager = (ViewPager) find(windows(activity), R.id.viewpager);
        pages.check(R.id.radio_net);
        // Checking a radio button moves the pager to the page whose index equals the LogType
        // ordinal.
        assertEquals(LogType.NET_LOG.ordinal(), pager.getCurrentItem());
        assertTrue(shows(pager, "request /v1/init"));
        // A BI log added while the panel is open appears on the BI page.
        DebugViewManager.log(LogType.BI_LOG, "BI<game>");
        pages.check(R.id.radio_bi);
        assertTrue(shows(pager, "BI<game>"));
        pages.check(R.id.radio_tool);
        // The tool page lists environment base URLs such as OmniSdkBaseUrl.
        assertTrue(shows(pager, "OmniSdkBaseUrl = "));

        // The second click closes the panel, so the pager is gone from every window.
        button.performClick();
        assertEquals(null, find(windows(activity), R.id.viewpager));
        DebugViewManager.hide();
        // hide removes the button's window.
        assertFalse(windows(activity).contains(button));

        // Shown while overlays are not allowed, then hidden: it stays hidden when the app comes back.
        ShadowSettings.setCanDrawOverlays(false);
        DebugViewManager.show(activity, 2);
        DebugViewManager.hide();
        // Runs the posted show and hide work before overlays are allowed again.
        ShadowLooper.idleMainLooper();
        ShadowSettings.setCanDrawOverlays(true);
        game.stop().start();
        assertFalse(windows(activity).contains(button));
    }
}
