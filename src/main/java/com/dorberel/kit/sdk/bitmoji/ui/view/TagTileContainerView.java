/*
 * Gives a frame layout a press effect: a touch down starts one animator built for this view, and
 * lifting or cancelling the touch reverses it. Touch handling still falls through to FrameLayout,
 * so the value returned is unchanged.
 */
package com.dorberel.kit.sdk.bitmoji.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import com.dorberel.kit.sdk.bitmoji.ui.util.ViewPressAnimators;

/**
 * A container view that plays a press animation while it is touched and reverses it on release
 * or cancel.
 */
public class TagTileContainerView extends FrameLayout {

    /**
     * Built once per view and reused by every touch, so a reverse runs back from wherever the
     * press animation has reached.
     */
    private final ObjectAnimator pressAnimator = ViewPressAnimators.createPressAnimator(this);

    public TagTileContainerView(Context context) {
        this(context, null);
    }

    public TagTileContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagTileContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Moves and any other actions leave the animation as it is.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressAnimator.start();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                pressAnimator.reverse();
                break;
        }
        return super.onTouchEvent(event);
    }
}
