/*
 * Working replacement for AndroidX RecyclerView (called members only): a scrolling list that binds
 * one view holder per item of its adapter into a vertical column, in reverse order when its
 * LinearLayoutManager says so, with the offsets of its item decorations as margins, and rebinds on
 * notifyDataSetChanged. No recycling.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one view per item into a single LinearLayout inside a ScrollView, and rebuilds all of
 * them whenever the adapter, layout manager, decorations or data change.
 */
public class RecyclerView extends ScrollView {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    private final LinearLayout column;
    private Adapter<?> adapter;
    private LayoutManager layoutManager;
    private final List<ItemDecoration> decorations = new ArrayList<>();

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        column = new LinearLayout(context);
        // The column stays vertical whatever orientation the LinearLayoutManager gives, unlike
        // AndroidX, which lays items out side by side for HORIZONTAL.
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) this.adapter.recyclerView = null;
        this.adapter = adapter;
        if (adapter != null) adapter.recyclerView = this;
        rebind();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        rebind();
    }

    /** Scrolls so that the item at the given adapter position is in view. */
    public void scrollToPosition(int position) {
        int row = rowOf(position);
        if (row >= 0 && row < column.getChildCount()) scrollTo(0, column.getChildAt(row).getTop());
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        rebind();
    }

    public int getChildAdapterPosition(View child) {
        int row = column.indexOfChild(child);
        return row < 0 ? -1 : rowOf(row);
    }

    private int rowOf(int position) {
        return reversed() ? column.getChildCount() - 1 - position : position;
    }

    private boolean reversed() {
        return layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).getReverseLayout();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void rebind() {
        column.removeAllViews();
        if (adapter == null || layoutManager == null) return;
        Adapter a = adapter;
        View[] rows = new View[a.getItemCount()];
        for (int i = 0; i < rows.length; i++) {
            ViewHolder holder = a.onCreateViewHolder(column, a.getItemViewType(i));
            a.onBindViewHolder(holder, i);
            rows[i] = holder.itemView;
        }
        for (int i = 0; i < rows.length; i++) column.addView(rows[reversed() ? rows.length - 1 - i : i]);
        for (int i = 0; i < column.getChildCount(); i++) {
            View row = column.getChildAt(i);
            Rect offsets = new Rect();
            // Every decoration writes into the same Rect, so a later one that sets it replaces an
            // earlier one's offsets; AndroidX resets the Rect for each decoration and sums the
            // results.
            for (ItemDecoration decoration : decorations) decoration.getItemOffsets(offsets, row, this, new State());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) row.getLayoutParams();
            params.setMargins(offsets.left, offsets.top, offsets.right, offsets.bottom);
            row.setLayoutParams(params);
        }
    }

    public abstract static class LayoutManager {
    }

    /** Space around each item, applied as the item's margins. */
    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }
    }

    public static class State {
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) recyclerView.rebind();
        }
    }
}
