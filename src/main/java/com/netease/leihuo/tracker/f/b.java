package com.netease.leihuo.tracker.f;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.leihuo.tracker.R;
import com.netease.leihuo.tracker.view.AdTrackerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The full-screen ad's toolbar: the top bar (icon h, title i, description j), the bottom bar (icon
 * e, title f, description g, the landing page button), the end image k, the progress bar, the play,
 * volume and close buttons and the close count-down. It holds no anonymous classes: b$2 is a class
 * of its own.
 */
public class b {

    /**
     * The outcome of the end image load.
     */
    public interface a {
        void failed();

        void success();
    }

    /**
     * The clicks on the toolbar.
     */
    public interface b_2 {
        void onClickClose();

        void onClickOuterLink();

        void onClickPause();

        void onClickPlay();

        void onVolumeDisable();

        void onVolumeEnable();
    }

    /** Whether the play and volume buttons come back on a tap (false once the video ended). */
    public boolean d = true;
    public final ImageView e;
    public final TextView f;
    public final TextView g;
    public final ImageView h;
    public final TextView i;
    public final TextView j;
    public final ImageView k;
    /** Whether the ad may be closed now. */
    public boolean l;
    /** Whether the video is prepared, so that play, pause and volume act. */
    public boolean m;
    public final List<com.netease.leihuo.tracker.g.a> p = new ArrayList<>();
    public final Executor q = Executors.newCachedThreadPool();
    public final Handler r = new Handler(Looper.getMainLooper());

    private final View n;
    private final View o;
    private final Button s;
    private final Button y;
    private final Button z;
    private final ProgressBar a_2;
    private TextView x;
    private int w;
    private boolean b_3;
    private boolean c_3;

    /** Counts the close count-down down by one second; at 0 the close button shows. */
    public final Runnable t = () -> {
        w--;
        if (w > 0) {
            x.setText(w + "s");
            r.postDelayed(this.t, 1000);
            return;
        }
        c(false);
        l = true;
        e();
    };

    /** Starts the count-down after which a screen video may be skipped. */
    public final Runnable u = () -> a(5);

    /** Hides the play and volume buttons until the next tap. */
    public final Runnable v = () -> {
        b(false);
        e(false);
    };

    public b(AdTrackerView view, final b_2 callback) {
        n = view.findViewById(R.id.tracker_top_bar);
        h = (ImageView) view.findViewById(R.id.tracker_top_icon);
        i = (TextView) view.findViewById(R.id.tracker_top_title);
        j = (TextView) view.findViewById(R.id.tracker_top_desc);
        o = view.findViewById(R.id.tracker_bottom_bar);
        e = (ImageView) view.findViewById(R.id.tracker_bottom_icon);
        f = (TextView) view.findViewById(R.id.tracker_bottom_title);
        g = (TextView) view.findViewById(R.id.tracker_bottom_desc);
        k = (ImageView) view.findViewById(R.id.tracker_end_image);
        a_2 = (ProgressBar) view.findViewById(R.id.tracker_progress);
        s = (Button) view.findViewById(R.id.tracker_close);
        x = (TextView) view.findViewById(R.id.tracker_close_text);
        y = (Button) view.findViewById(R.id.tracker_play);
        z = (Button) view.findViewById(R.id.tracker_volume);

        s.setOnClickListener(clicked -> callback.onClickClose());
        view.findViewById(R.id.tracker_more).setOnClickListener(clicked -> callback.onClickOuterLink());
        k.setOnClickListener(clicked -> callback.onClickOuterLink());
        y.setOnClickListener(clicked -> {
            if (!m) {
                return;
            }
            if (b_3) {
                callback.onClickPause();
            } else {
                callback.onClickPlay();
            }
            a(!b_3);
        });
        z.setOnClickListener(clicked -> {
            if (!m) {
                return;
            }
            c_3 = !c_3;
            z.setText(c_3 ? "Sound" : "Mute");
            if (c_3) {
                callback.onVolumeDisable();
            } else {
                callback.onVolumeEnable();
            }
        });
        view.findViewById(R.id.sv).setOnClickListener(clicked -> {
            if (d && m) {
                b(true);
                e(true);
                r.removeCallbacks(v);
                r.postDelayed(v, 3000);
            }
        });
    }

    /** Shows the empty progress bar while the video loads. */
    public void a() {
        d(true);
        a(0f);
    }

    /** Shows the play button as playing (a tap pauses) or paused. */
    public void a(boolean playing) {
        b_3 = playing;
        y.setText(playing ? "Pause" : "Play");
    }

    public void a(float progress) {
        a_2.setProgress((int) (progress * a_2.getMax()));
    }

    /** Shows a close count-down of seconds. */
    public void a(int seconds) {
        w = seconds;
        x.setText(seconds + "s");
        c(true);
        r.removeCallbacks(t);
        r.postDelayed(t, 1000);
    }

    /** Hides the progress bar. */
    public void b() {
        d(false);
    }

    public void b(boolean visible) {
        y.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** @return whether the ad may be closed now */
    public boolean c() {
        return l;
    }

    public void c(boolean visible) {
        x.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void d(boolean visible) {
        a_2.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows the close button. */
    public void e() {
        h(false);
        i(false);
    }

    public void e(boolean visible) {
        z.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Resets the toolbar for a new video: no end image, no count-down, empty progress. */
    public void f() {
        d = true;
        k.setVisibility(View.GONE);
        c(false);
        a(0f);
        r.removeCallbacks(t);
        r.removeCallbacks(u);
    }

    public void f(boolean visible) {
        o.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void g(boolean visible) {
        n.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void h(boolean hide) {
        s.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void i(boolean disable) {
        s.setEnabled(!disable);
    }
}
