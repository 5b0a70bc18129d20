package com.selrelix.library.view.horizontallistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of the horizontal list views: a ViewGroup whose children come from an Adapter of type T.
 */
public abstract class AdapterView<T extends Adapter> extends ViewGroup {

	public AdapterView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
}
