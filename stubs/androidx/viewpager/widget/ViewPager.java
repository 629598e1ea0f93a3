/*
 * Working replacement for AndroidX ViewPager (called members only): shows one page of its adapter
 * at a time, the current item, and tells its listeners when another page is selected. No swiping.
 */
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private PagerAdapter adapter;
    private int currentItem;
    private int shownItem = -1;
    private Object shownObject;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(PagerAdapter adapter) {
        clearShown();
        if (this.adapter != null) this.adapter.pager = null;
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null) adapter.pager = this;
        populate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() <= 0) return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        populate();
        if (changed) {
            // Only onPageSelected is called here; the AndroidX pager also reports scroll offsets
            // and states.
            for (OnPageChangeListener l : new ArrayList<>(listeners)) l.onPageSelected(item);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    private void clearShown() {
        if (adapter != null && shownObject != null) adapter.destroyItem(this, shownItem, shownObject);
        shownItem = -1;
        shownObject = null;
    }

    /** Shows the current page: the old page's item is destroyed and the current one instantiated. */
    void populate() {
        // Only the current item is ever instantiated; the AndroidX pager also keeps one
        // neighbouring page on each side by default.
        if (adapter == null) return;
        if (currentItem >= adapter.getCount()) currentItem = Math.max(0, adapter.getCount() - 1);
        if (shownItem == currentItem && shownObject != null) return;
        clearShown();
        if (adapter.getCount() > 0) {
            shownObject = adapter.instantiateItem(this, currentItem);
            shownItem = currentItem;
        }
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
