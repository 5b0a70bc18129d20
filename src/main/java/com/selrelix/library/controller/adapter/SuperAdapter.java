/*
 * A BaseAdapter backed by an ArrayList, where subclasses supply inflate and populate for each row.
 * getView inflates only when no recycled view is offered. It can attach a one-shot pre-draw
 * listener that runs UIUtils.fixViewDimensions on the new view, and it then populates the view on
 * every call. Every mutator notifies the list after changing the data.
 */
package com.selrelix.library.controller.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;

import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.utils.UIUtils;

import java.util.ArrayList;

public abstract class SuperAdapter<T> extends BaseAdapter {
    protected final static int DATA_ITEM_VIEW_TYPE = 0;

    protected final SuperActivity context;
    /**
     * The list given to the second constructor is kept as is, so later changes made through either
     * reference show up in this adapter.
     */
    protected final ArrayList<T> data;
    /**
     * Read only while inflating, so changing it affects only views created afterwards.
     */
    private boolean fixLayoutDP = true;

    public SuperAdapter(SuperActivity context) {
        this.context = context;
        this.data = new ArrayList<T>();
    }

    public SuperAdapter(SuperActivity context, ArrayList<T> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * addAll throws on a null list before any notify happens.
     */
    public void appendData(ArrayList<T> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return super.areAllItemsEnabled();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    public ArrayList<T> getData() {
        return data;
    }

    @Override
    public T getItem(int pos) {
        // A position one past the end returns null instead of throwing; for example, size 3 and
        // pos 3 gives null. A negative pos still throws from ArrayList.get.
        return pos >= data.size() ? null : data.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Ids are just positions, so an item's id shifts when earlier items are removed.
        return pos;
    }

    @Override
    public int getItemViewType(int pos) {
        return DATA_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (getItemViewType(pos) == DATA_ITEM_VIEW_TYPE) {
            if (convertView == null) {
                convertView = inflate(pos);
                if (fixLayoutDP) {
                    final View v = convertView;
                    convertView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                        @SuppressLint("NewApi")
                        @SuppressWarnings("deprecation")
                        @Override
                        public boolean onPreDraw() {
                            // Gives up if the observer is gone. Returning false cancels the
                            // current draw pass so that the view is drawn again.
                            if (v == null || v.getViewTreeObserver() == null || ! v.getViewTreeObserver().isAlive())
                                return false;
                            // The listener removes itself first, so the dimension fix runs once
                            // for each inflated view and not on every frame.
                            v.getViewTreeObserver().removeOnPreDrawListener(this);
                            UIUtils.fixViewDimensions(v);
                            return false;
                        }
                    });
                }
            }
            // Runs for recycled views too, so populate must overwrite every field that a previous
            // row may have set.
            populate(pos, convertView);
        } else {
            if (convertView == null) {
                // Types other than the data type go through inflateType, which falls back to
                // inflate unless a subclass overrides it.
                convertView = inflateType(getItemViewType(pos), pos);
                if (fixLayoutDP) {
                    final View v = convertView;
                    convertView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                        @SuppressLint("NewApi")
                        @SuppressWarnings("deprecation")
                        @Override
                        public boolean onPreDraw() {
                            if (v == null || v.getViewTreeObserver() == null || ! v.getViewTreeObserver().isAlive())
                                return false;
                            v.getViewTreeObserver().removeOnPreDrawListener(this);
                            UIUtils.fixViewDimensions(v);
                            return false;
                        }
                    });
                }
            }
            populateType(getItemViewType(pos), pos, convertView);
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // With a count of 1, only type 0 fits the recycler's range, so a subclass that returns
        // other types from getItemViewType has to raise this as well.
        return 1;
    }

    @Override
    public boolean isEnabled(int pos) {
        return super.isEnabled(pos);
    }

    /**
     * Copies into the existing list. Passing getData() itself clears that same list first, so the
     * adapter ends up empty.
     */
    public void setData(ArrayList<T> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void setFixLayoutDP(boolean fixLayoutDP) {
        this.fixLayoutDP = fixLayoutDP;
    }

    protected View inflateType(int type, int pos) {
        return inflate(pos);
    }
    
    /**
     * Does nothing by default, so extra view types stay unpopulated unless a subclass fills them.
     */
    protected void populateType(int type, int pos, View convertView) {
        
    }

    protected abstract View inflate(int pos);
    protected abstract void populate(int pos, View convertView);
}
