/* Working replacement for the Bitmoji kit's press animation: the view shrinks a little while pressed. */
package com.dorberel.kit.sdk.bitmoji.ui.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public final class ViewPressAnimators {
    public static ObjectAnimator createPressAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.9f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.9f));
        animator.setDuration(100);
        return animator;
    }
}
