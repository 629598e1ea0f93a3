package com.netease.leihuo.tracker.f;

import android.view.View;

/**
 * Hands the end image load on to the toolbar's listener; a failed image is hidden.
 */
public class b$2 implements com.netease.leihuo.tracker.g.a.a_2 {

    private final b a;
    private final b.a b;

    public b$2(b toolbar, b.a listener) {
        this.a = toolbar;
        this.b = listener;
    }

    @Override
    public void onLoadFailed(String url) {
        a.k.setVisibility(View.GONE);
        b.failed();
    }

    @Override
    public void onLoadSuccess() {
        b.success();
    }
}
