/*
 * Tells an AbsListView's scroll direction by comparing each onScroll call with the previous first
 * visible item and that item's top offset. The baseline is kept in two fields that start at -1, so
 * the first non-empty call only records it and reports nothing. Calls with no visible items, no
 * total items or no child views are skipped and leave the baseline untouched. Each callback
 * receives the new first visible item index.
 */
package com.selrelix.library.controller;

import android.view.View;
import android.widget.AbsListView;

public class ScrollDirectionListener implements AbsListView.OnScrollListener {

    /**
     * onScroll calls this without a null check, so it must be non-null.
     */
    private final OnScrollDirectionCallback callback;
    private int oldFirstVisibleItem = -1;
    private int oldTop = -1;

    public ScrollDirectionListener(OnScrollDirectionCallback onScrollDirectionCallback) {
        this.callback = onScrollDirectionCallback;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount == 0 || totalItemCount == 0)
            return;
        if (view == null || view.getChildCount() == 0)
            return;
        // Top offsets are compared while the same item stays first. When the first item changes,
        // the baseline is reset and the direction follows the first item's index. Example: top moving from -20 to -10 reports
        // onScrollUp.
        if (firstVisibleItem == oldFirstVisibleItem) {
            int top = view.getChildAt(0).getTop();
            // An unchanged top reports nothing but still refreshes the baseline.
            if (top > oldTop)
                callback.onScrollUp(firstVisibleItem);
            else if (top < oldTop)
                callback.onScrollDown(firstVisibleItem);
            oldTop = top;
        } else {
            View v = view.getChildAt(0);
            if (v != null) {
                // Example: the first item going from 5 to 3 reports onScrollUp(3), and going from
                // 3 to 4 reports onScrollDown(4).
                if (oldFirstVisibleItem != -1 && firstVisibleItem < oldFirstVisibleItem)
                    callback.onScrollUp(firstVisibleItem);
                else if (oldFirstVisibleItem != -1)
                    callback.onScrollDown(firstVisibleItem);
                oldFirstVisibleItem = firstVisibleItem;
                oldTop = v.getTop();
            }
        }
    }

    /**
     * Direction is derived from onScroll alone, so scroll state changes are ignored.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public interface OnScrollDirectionCallback {
        void onScrollUp(int firstVisibleItem);

        void onScrollDown(int firstVisibleItem);
    }
}
