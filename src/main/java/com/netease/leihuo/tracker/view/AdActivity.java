/*
 * Shows a full-screen ad in its own activity. start packs the placement id and the Ad into the
 * launching Intent, and onCreate reads them back, locks the orientation to the ad's screen type
 * and inflates a layout holding an AdTrackerView. Each onResume gives the view whatever
 * TrackerInfo was saved and forwards the view's events to the callback held in a.a. Each onPause
 * writes the view's current TrackerInfo back into the activity's own Intent so the next resume
 * passes it to showAd. System bars are hidden through a delayed Runnable that is posted again on
 * every visibility change.
 */
package com.netease.leihuo.tracker.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.netease.leihuo.tracker.R;
import com.netease.leihuo.tracker.TrackerCallback;
import com.netease.leihuo.tracker.f.g;
import com.netease.leihuo.tracker.h.a;

public class AdActivity extends Activity implements
        View.OnSystemUiVisibilityChangeListener {
    private static final String KEY_PLACEMENT_ID = "placement";
    private static final String KEY_AD = "ad";
    /**
     * Written by onPause and read by onResume on this activity's own Intent; start never sets it.
     */
    private static final String KEY_TRACKER_INFO = "tracker_info";

    private AdTrackerView adTrackerView;
    /**
     * Main-looper handler used only to post and cancel hideSystemUi.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private String placementId;
    private Ad ad;

    /**
     * Screen type 1 gives sensor landscape, and any other value, 0 included, gives sensor
     * portrait. onCreate sets the orientation with this mapping and startAdTracker checks against
     * it, so both sides always agree.
     */
    private int getScreenOrientation(int screenType) {
        return screenType == 1 ?
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE :
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    /**
     * Posted rather than called directly so that several hide requests close together collapse
     * into one hideBar call.
     */
    private final Runnable hideSystemUi = new Runnable() {
        @Override
        public void run() {
            hideBar();
        }
    };

    private void hideSystemUi() {
        // Cancelling the pending copy first debounces the hide: three visibility changes 100 ms
        // apart give a single hideBar 200 ms after the last one.
        handler.removeCallbacks(hideSystemUi);
        handler.postDelayed(hideSystemUi, 200);
    }

    public static void start(Activity activity, String placementId, Ad ad) {
        Intent intent = new Intent(activity, AdActivity.class);
        intent.putExtra(KEY_PLACEMENT_ID, placementId);
        // The Ad travels as a Serializable extra; a null ad makes onCreate finish at once.
        intent.putExtra(KEY_AD, ad);
        activity.startActivity(intent);
    }

    /**
     * Called from every onResume; trackerInfo is null on the first resume after start, since
     * nothing has been saved into the Intent yet.
     */
    private void startAdTracker(AdTrackerView.TrackerInfo trackerInfo) {
        if (ad == null) {
            return;
        }
        // Wait until the requested orientation has been applied
        if (getRequestedOrientation() != getScreenOrientation(ad.getScreenType())) {
            // No ad is shown on a resume where the orientations differ; showAd runs only on a
            // resume where they match.
            return;
        }
        adTrackerView.setPlacementId(placementId);
        // Every event is forwarded to a.a only if it is non-null, so events that arrive after a.a
        // was cleared are dropped.
        adTrackerView.setCallback(new TrackerCallback() {
            @Override
            public void loadFailed(String message) {
                TrackerCallback callback = a.a;
                if (callback != null) {
                    callback.loadFailed(message);
                }
            }

            @Override
            public void onRequestSuccess() {
                TrackerCallback callback = a.a;
                if (callback != null) {
                    callback.onRequestSuccess();
                }
            }

            @Override
            public void onShowSuccess() {
                TrackerCallback callback = a.a;
                if (callback != null) {
                    callback.onShowSuccess();
                }
            }

            @Override
            public void onAdClicked() {
                TrackerCallback callback = a.a;
                if (callback != null) {
                    callback.onAdClicked();
                }
            }

            @Override
            public void onCompleted() {
                TrackerCallback callback = a.a;
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onClosed() {
                // The activity finishes before the listener hears onClosed; a.a is then cleared,
                // so later events from this view reach no one unless a.a is set again.
                finish();
                TrackerCallback callback = a.a;
                if (callback != null) {
                    callback.onClosed();
                }
                a.a = null;
            }
        });
        adTrackerView.showAd(ad, trackerInfo);
    }

    @SuppressLint("InlinedApi")
    public void hideBar() {
        // Starts from the current flags and only ORs more in, so flags set elsewhere are kept and
        // none are ever cleared.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;

        newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (android.os.Build.VERSION.SDK_INT >= 16) {
            newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (android.os.Build.VERSION.SDK_INT >= 18){
            newUiOptions |= 0x00001000;
        }
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    @Override
    public void onBackPressed() {
        // The view decides: the activity handles back only when the view returns true.
        if (adTrackerView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        placementId = getIntent().getStringExtra(KEY_PLACEMENT_ID);
        ad = (Ad) getIntent().getSerializableExtra(KEY_AD);
        if (ad == null) {
            super.onCreate(savedInstanceState);
            // super.onCreate must still run before finishing. A finish from onCreate goes on to
            // onDestroy, so onResume and onPause, which use adTrackerView, do not run.
            finish();
            return;
        }
        int requestedOrientation = getScreenOrientation(ad.getScreenType());
        // The orientation is requested before the window is set up, and only when it differs from
        // the current request.
        if (getRequestedOrientation() != requestedOrientation) {
            setRequestedOrientation(getScreenOrientation(ad.getScreenType()));
        }
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the platform rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // With this listener, any reappearance of the bars schedules another hideBar.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        setContentView(R.layout.activity_tracker_full_ad);
        adTrackerView = (AdTrackerView) findViewById(R.id.view_ad);

        // Runs only on the first creation, not when the activity is restored from saved state.
        if (savedInstanceState == null) {
            g.a();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adTrackerView.onPause();
        // Read after the view's onPause so it reflects the paused state.
        AdTrackerView.TrackerInfo trackerInfo = adTrackerView.getTrackerInfo();
		getIntent().putExtra(KEY_TRACKER_INFO, trackerInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null unless an earlier onPause of this activity stored it.
        AdTrackerView.TrackerInfo trackerInfo = (AdTrackerView.TrackerInfo) getIntent().getParcelableExtra(KEY_TRACKER_INFO);
        startAdTracker(trackerInfo);
        hideSystemUi();
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Any change, including bars the user brought back, schedules another hide.
        hideSystemUi();
    }
}
