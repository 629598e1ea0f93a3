/*
 * Receives the ad response for showFullAdView off the main thread and passes it to f.a.a. On
 * success it posts b.a to the main looper, which stores the callback and starts AdActivity. If
 * f.a.a throws, it posts the callback's loadFailed instead.
 */
package com.netease.leihuo.tracker.h;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.leihuo.tracker.TrackerCallback;
import com.netease.leihuo.tracker.c.c.d;
import com.netease.leihuo.tracker.view.Ad;

/**
 * The end of an ad request for showFullAdView: the ad is shown, or loadFailed gets the reason, on
 * the main thread.
 */
public class b$2 implements com.netease.leihuo.tracker.c.c.c.a {

    private final String a;
    private final Activity b;
    private final TrackerCallback c;

    public b$2(b tracker, String pointKey, Activity activity, TrackerCallback callback) {
        this.a = pointKey;
        this.b = activity;
        this.c = callback;
    }

    @Override
    public void onComplete(String pid, d xResponse) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            final Ad ad = com.netease.leihuo.tracker.f.a.a(xResponse);
            main.post(() -> com.netease.leihuo.tracker.h.b.a(b, a, ad, c));
        } catch (Exception e) {
            final String message = e.getMessage();
            // The exception message is captured before posting and may be null.
            main.post(() -> c.loadFailed(message));
        }
    }
}
