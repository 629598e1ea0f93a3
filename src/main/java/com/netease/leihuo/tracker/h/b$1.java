package com.netease.leihuo.tracker.h;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.leihuo.tracker.InitializeListener;
import com.netease.leihuo.tracker.c.c.d;
import com.netease.leihuo.tracker.constants.BusinessCode;

/**
 * The end of init: an accepted init marks the tracker initialised and starts the uploader; the
 * listener gets the business code on the main thread.
 */
public class b$1 implements com.netease.leihuo.tracker.c.c.c.a {

    private final b a;
    private final InitializeListener b;
    private final Context c;

    public b$1(b tracker, InitializeListener listener, Context context) {
        this.a = tracker;
        this.b = listener;
        this.c = context;
    }

    @Override
    public void onComplete(String pid, d xResponse) {
        final int code;
        if (xResponse.a()) {
            a.d_3 = true;
            a.b_3.a(c);
            code = BusinessCode.NO_ERROR;
        } else {
            code = BusinessCode.FAILED;
        }
        if (b != null) {
            new Handler(Looper.getMainLooper()).post(() -> b.callback(code));
        }
    }
}
