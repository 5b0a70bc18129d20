/*
 * Common contract for the custom button widgets: construction-time setup, checked and enabled
 * state, a max-lines query, span and grey-out toggles, and ways to wrap a background in
 * pressed-state drawables, given either as resource ids or as drawables.
 */
package com.selrelix.library.view.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public interface SuperButtonInterface {
	void init(final Context context, final AttributeSet attrs,
			final int defStyle);

	boolean isChecked();

	boolean isEnabled();

	int maxLines();

	void setAutoSpan(final boolean auto);

	void setBackground(final Drawable d);

	void setChecked(final boolean value);

	void setEnabled(final boolean enabled);

	void setGrayoutOnDisabled(final boolean auto);

	void setPressedCustomBackground(final int bg, final int pressed);

	void setPressedCustomBackground(final Drawable bg, final Drawable pressed);

	void setPressedDimmedBackground(final int resId);

	void setPressedDimmedBackground(final Drawable drawable);
}
