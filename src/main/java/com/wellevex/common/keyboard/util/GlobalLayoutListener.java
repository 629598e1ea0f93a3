package com.wellevex.common.keyboard.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a root view's visible frame; when the soft keyboard shows or hides (or changes height)
 * the listener gets the new state. A keyboard is taken to be shown when it covers more than 15 % of
 * the root view.
 */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View rootView;
    private final OnKeyboardChangedListener listener;
    private Boolean lastVisible;
    private int lastKeyboardHeight = -1;

    public GlobalLayoutListener(View rootView, OnKeyboardChangedListener listener) {
        this.rootView = rootView;
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        rootView.getWindowVisibleDisplayFrame(frame);
        int windowHeight = rootView.getRootView().getHeight();
        int keyboardHeight = Math.max(0, windowHeight - frame.bottom);
        boolean visible = keyboardHeight > windowHeight * 0.15;
        if (lastVisible == null || lastVisible != visible || lastKeyboardHeight != keyboardHeight) {
            lastVisible = visible;
            lastKeyboardHeight = keyboardHeight;
            listener.onChange(visible, frame.bottom, windowHeight, keyboardHeight);
        }
    }
}
