package com.selrelix.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image inside a SuperImageView; it takes the SuperImageView's own attributes (scale type,
 * source). No corner radius is set anywhere, so its corners stay square.
 */
public class RoundedImageView extends ImageView {

	public RoundedImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
}
