/*
 * Adapts EndlessAdapter so that loading more rows is a plain call: it shows R.layout.progressbar
 * as the pending view and turns off background running. Each load step calls the subclass's
 * loadMore.
 */
package com.selrelix.library.controller.adapter;

import android.widget.ListAdapter;

import com.selrelix.library.R;
import com.selrelix.library.controller.activity.SuperActivity;

abstract public class EndlessSyncAdapter extends EndlessAdapter{

	public EndlessSyncAdapter(SuperActivity context,
			ListAdapter wrapped) {
		super(context, wrapped, R.layout.progressbar);
		setRunInBackground(false);
	}
	
	@Override
	protected final boolean cacheInBackground() throws Exception {
		loadMore();
		// Always reports that more data exists, so the pending row keeps coming back after each
		// load.
		return true;
	}
	
	public abstract void loadMore();
	
	@Override
	protected final void appendCachedData() {}
}
