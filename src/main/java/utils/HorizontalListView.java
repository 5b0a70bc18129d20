/*
 * Places one view per adapter item in a row from the left edge. Each view is as tall as the list
 * and as wide as it measures itself. A finger lifted over a view becomes an item click. The views
 * are bound in onLayout, which runs again whenever an adapter is set or its data observer reports
 * a change. Nothing scrolls, so items past the right edge are laid out beyond it.
 */
package utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays out its adapter's views side by side, left to right, at the list's height, and reports a
 * tap on one of them to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;

    /**
     * Any change in the adapter's data only asks for a new layout; onLayout then rebinds every
     * position.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is let go of first, so its later changes no longer relayout this list;
        // the old views are then dropped so the new adapter is never offered them for reuse.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        int x = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // The view already at this place is handed back to the adapter to be rebound.
            View child = adapter.getView(i, getChildAt(i), this);
            // When the adapter returns a different view, it replaces the one at this index in
            // place, so child i always shows item i.
            if (child != getChildAt(i)) {
                if (getChildAt(i) != null) {
                    removeViewInLayout(getChildAt(i));
                }
                addViewInLayout(child, i, generateDefaultLayoutParams(), true);
            }
            // The child picks its width while its height is forced to the list's; e.g. children
            // measuring 40, 60 and 50 wide sit at 0–40, 40–100 and 100–150.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Children left over from a longer list are removed from the end, e.g. 5 children and 3
        // items drop the last two.
        while (getChildCount() > adapter.getCount()) {
            removeViewInLayout(getChildAt(getChildCount() - 1));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift is acted on; returning true for every event keeps ACTION_DOWN, which is
        // what makes the later ACTION_UP arrive here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // The right edge is exclusive: with the layout above, x = 40 clicks position 1,
                // not 0.
                if (event.getX() >= child.getLeft() && event.getX() < child.getRight()) {
                    performItemClick(child, i, adapter.getItemId(i));
                }
            }
        }
        return true;
    }
}
