/*
 * Toggle button that blanks its own on and off labels and compound drawable, then applies the same
 * background wrapping, font loading and text span pass as the other custom buttons. Checked state
 * is left to ToggleButton; setEnabled swaps between a greyed copy and the stored state drawable,
 * which the setPressed* methods replace.
 */
package com.selrelix.library.view.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ToggleButton;

import com.selrelix.library.R;
import com.selrelix.library.utils.AndroidUtils;
import com.selrelix.library.utils.UIUtils;
import com.selrelix.library.view.drawable.DimStateDrawable;
import com.selrelix.library.view.drawable.GreyedOutDrawable;
import com.selrelix.library.view.drawable.SimpleStateDrawable;

import correct.org.apache.commons.lang3.StringUtils;

public class SuperCheckButton extends ToggleButton implements
		SuperButtonInterface {
	/**
	 * State drawable built by the setPressed* methods; null until one runs.
	 */
	private StateListDrawable background;
	/**
	 * Initializers run after the superclass constructor returns, so during it both flags and
	 * maxlines still hold their zero defaults.
	 */
	private boolean autoGrayout = true, autoSpan = true;
	private int maxlines = Integer.MAX_VALUE;

	public SuperCheckButton(final Context context) {
		super(context);
		init(context, null, 0);
	}

	public SuperCheckButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public SuperCheckButton(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	@Override
	public void init(final Context context, final AttributeSet attrs,
			final int defStyle) {
		// Minimums of 1 pixel on both View and TextView keep theme sizes from holding the button
		// larger than its content.
		setMinimumHeight(1);
		setMinimumWidth(1);
		setMinHeight(1);
		setMinWidth(1);
		// An empty StateListDrawable in the compound-button slot draws nothing.
		setButtonDrawable(new StateListDrawable());
		// Empty on and off labels stop check changes from writing state text, and setText clears
		// any label already shown.
		setTextOff("");
		setTextOn("");
		setText("");
		// Skipped in the layout editor preview.
		if (!isInEditMode()) {
			int pressedId = 0;
			int font = 0;
			if (attrs != null) {
				final TypedArray typedArray = getResources()
						.obtainAttributes(attrs, R.styleable.SuperButton);
				pressedId = typedArray.getResourceId(
						R.styleable.SuperButton_pressed, 0);
				font = typedArray.getResourceId(
						R.styleable.SuperButton_font, 0);
				typedArray.recycle();
			}
			// A background set in XML gets the pressed attribute's drawable for its pressed state,
			// or a dimmed copy of itself when that attribute is absent.
			if (getBackground() != null) {
				if (pressedId != 0) {
					setPressedCustomBackground(getBackground(),
							getResources().getDrawable(pressedId));
				} else {
					setPressedDimmedBackground(getBackground());
				}
			}
			if (font != 0) {
				setTypeface(AndroidUtils.getTypfaceFromRes(font));
			}
			if (getText() != null && getText().length() > 0) {
				onTextChanged(getText(), 0, 0, getText().length());
			}
		}
	}

	public int maxLines() {
		return maxlines;
	}

	@Override
	public void setAutoSpan(final boolean auto) {
		autoSpan = auto;
	}

	@Override
	public void setBackground(final Drawable d) {
		if (Build.VERSION.SDK_INT < 16) {
			super.setBackgroundDrawable(d);
		} else {
			super.setBackground(d);
		}
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		if (autoGrayout) {

			// Disabling shows a greyed copy of the stored drawable; enabling puts the stored
			// drawable back unchanged.
			if (!enabled) {
				final Drawable d = GreyedOutDrawable
						.newGreyedOutDrawable(background);
				setBackground(d);
			} else {
				setBackground(background);
			}
		}
	}

	@Override
	public void setGrayoutOnDisabled(final boolean auto) {
		autoGrayout = auto;
	}

	@Override
	public void setMaxLines(final int lines) {
		super.setMaxLines(lines);
		maxlines = lines;
	}

	@Override
	public void setPressedCustomBackground(final Drawable bg,
			final Drawable pressed) {
		background = new SimpleStateDrawable(bg, pressed);
		setBackground(background);
	}

	@Override
	public void setPressedCustomBackground(final int bg, final int pressed) {
		// A zero id for either resource leaves the background untouched.
		if (bg != 0 && pressed != 0) {
			background = new SimpleStateDrawable(getResources().getDrawable(bg),
					getResources().getDrawable(pressed));
			setBackground(background);
		}
	}

	@Override
	public void setPressedDimmedBackground(final Drawable drawable) {
		background = new DimStateDrawable(drawable);
		setBackground(background);
	}

	@Override
	public void setPressedDimmedBackground(final int resId) {
		if (resId != 0) {
			background = new DimStateDrawable(getResources().getDrawable(resId));
			setBackground(background);
		}
	}

	@Override
	public void setTextSize(final float size) {
		// Sizes are raw pixels, not scaled pixels.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int lengthBefore, final int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (autoSpan) {
			final CharSequence n = UIUtils.setSpanAutoTokens(text);
			// setText re-enters onTextChanged, so writing only changed text ends the loop.
			if (!StringUtils.equals(text, n)) {
				setText(n);
			}
		}
	}
}
