/*
 * Working replacement for AndroidX ConstraintLayout (an AAR): the vertical constraints the project's
 * layouts and code use (top to the parent's top or to a sibling's bottom, bottom to the parent's
 * bottom), read from the layout's app:layout_constraint* attributes; children are centred
 * horizontally, each no larger than its matchConstraintMaxWidth/Height (when set).
 */
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ConstraintLayout extends ViewGroup {

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = lp.matchConstraintMaxWidth > 0 ? Math.min(child.getMeasuredWidth(), lp.matchConstraintMaxWidth) : child.getMeasuredWidth();
            int h = lp.matchConstraintMaxHeight > 0 ? Math.min(child.getMeasuredHeight(), lp.matchConstraintMaxHeight) : child.getMeasuredHeight();
            if (w != child.getMeasuredWidth() || h != child.getMeasuredHeight()) {
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
            width = Math.max(width, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            // Wrap-content height here is the sum of all visible children's heights and margins,
            // as if they were stacked; ConstraintLayout sizes itself from the constraints instead.
            height += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) place(child, r - l, b - t);
        }
    }

    /** Lays the child out and returns its bottom; a sibling it hangs from is placed first. */
    private int place(View child, int width, int height) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
        int top = getPaddingTop() + lp.topMargin;
        View anchor = lp.topToBottom == LayoutParams.UNSET ? null : findViewById(lp.topToBottom);
        if (anchor != null && anchor.getParent() == this) {
            top = place(anchor, width, height) + lp.topMargin;
        } else if (lp.topToTop == LayoutParams.UNSET && lp.bottomToBottom == LayoutParams.PARENT_ID) {
            top = height - getPaddingBottom() - lp.bottomMargin - h;
        }
        int left = getPaddingLeft() + lp.leftMargin
                + (width - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin - w) / 2;
        child.layout(left, top, left + w, top + h);
        return top + h;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height);
    }

    public static class LayoutParams extends MarginLayoutParams {
        public static final int PARENT_ID = 0;
        public static final int UNSET = -1;
        public int topToTop = UNSET;
        public int topToBottom = UNSET;
        public int bottomToBottom = UNSET;
        public int matchConstraintMaxWidth;
        public int matchConstraintMaxHeight;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Only the three vertical constraint attributes are read. Unlike ConstraintLayout,
            // layout_constraintWidth_max and layout_constraintHeight_max are ignored, so the max
            // sizes apply only when set in code.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                int value = attrs.getAttributeResourceValue(i, attrs.getAttributeIntValue(i, UNSET));
                if ("layout_constraintTop_toTopOf".equals(name)) topToTop = value;
                else if ("layout_constraintTop_toBottomOf".equals(name)) topToBottom = value;
                else if ("layout_constraintBottom_toBottomOf".equals(name)) bottomToBottom = value;
            }
        }
    }
}
