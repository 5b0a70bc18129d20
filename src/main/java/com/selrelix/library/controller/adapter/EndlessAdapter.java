package com.selrelix.library.controller.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a ListAdapter and shows one more row, the pending view, while more data may come. When the
 * pending row is first shown, cacheInBackground loads the next page on the UI thread; its answer
 * tells whether more pages follow. The subclass calls onDataReady, or stopAppending, when its data
 * has arrived.
 */
public abstract class EndlessAdapter extends BaseAdapter {

	private final Context context;
	private final ListAdapter wrapped;
	private final int pendingResource;
	private View pendingView = null;
	private volatile boolean keepOnAppending = true;
	private volatile boolean loading = false;

	public EndlessAdapter(final Context context, final ListAdapter wrapped, final int pendingResource) {
		this.context = context;
		this.wrapped = wrapped;
		this.pendingResource = pendingResource;
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * Loads the next page.
	 * 
	 * @return whether more pages may follow
	 */
	protected abstract boolean cacheInBackground() throws Exception;

	/**
	 * Never called (it followed a background load); declared for the subclasses that override it.
	 */
	protected abstract void appendCachedData();

	/**
	 * Loading always runs on the UI thread: the subclasses turn background loading off.
	 */
	public void setRunInBackground(final boolean runInBackground) {
	}

	public void restartAppending() {
		loading = false;
		keepOnAppending = true;
		notifyDataSetChanged();
	}

	public void stopAppending() {
		loading = false;
		keepOnAppending = false;
		notifyDataSetChanged();
	}

	/**
	 * The page has arrived: the pending row may ask for the next one.
	 */
	public void onDataReady() {
		loading = false;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return wrapped.getCount() + (keepOnAppending ? 1 : 0);
	}

	@Override
	public Object getItem(final int position) {
		return position < wrapped.getCount() ? wrapped.getItem(position) : null;
	}

	@Override
	public long getItemId(final int position) {
		return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
	}

	@Override
	public int getItemViewType(final int position) {
		// The pending row is never recycled into a wrapped row.
		return position < wrapped.getCount() ? wrapped.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(final int position) {
		return position < wrapped.getCount() && wrapped.isEnabled(position);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		if (position < wrapped.getCount()) {
			return wrapped.getView(position, convertView, parent);
		}
		if (pendingView == null) {
			pendingView = LayoutInflater.from(context).inflate(pendingResource, parent, false);
		}
		if (!loading) {
			loading = true;
			load();
		}
		return pendingView;
	}

	private void load() {
		try {
			if (!cacheInBackground()) {
				keepOnAppending = false;
			}
		} catch (final Exception e) {
			e.printStackTrace();
			stopAppending();
		}
	}
}
