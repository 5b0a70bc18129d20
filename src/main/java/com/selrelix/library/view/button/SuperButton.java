/*
 * Button that, after the superclass constructor, reads pressed-background and font attributes,
 * wraps its background in a state drawable and runs a span pass on its text. setEnabled and
 * setChecked both draw from that one wrapped drawable, which each setPressed* call replaces:
 * disabling shows a greyed copy, and checking shows the child matching the checked state.
 */
package com.selrelix.library.view.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.selrelix.library.R;
import com.selrelix.library.model.Config;
import com.selrelix.library.utils.AndroidUtils;
import com.selrelix.library.utils.UIUtils;
import com.selrelix.library.view.drawable.DimStateDrawable;
import com.selrelix.library.view.drawable.GreyedOutDrawable;
import com.selrelix.library.view.drawable.SimpleStateDrawable;

import correct.org.apache.commons.lang3.StringUtils;

public class SuperButton extends Button implements SuperButtonInterface {
	/**
	 * State drawable built by the setPressed* methods; null until one runs, as when the view had
	 * no background at construction.
	 */
	private StateListDrawable background;
	private boolean checked;
	/**
	 * Initializers run only after the superclass constructor returns, so a text callback during it
	 * sees autoSpan false; init's manual onTextChanged call covers that text.
	 */
	private boolean autoGrayout = true, autoSpan = true;
	/**
	 * Reported by maxLines(); stays MAX_VALUE until setMaxLines is called.
	 */
	// No initializers: setMaxLines may run from the superclass constructor, before field
	// initializers, and an initializer would overwrite that value.
	private int maxlines;
	private boolean maxlinesSet;

	public SuperButton(final Context context) {
		super(context);
		init(context, null, 0);
	}

	public SuperButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public SuperButton(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	@Override
	public void init(final Context context, final AttributeSet attrs,
			final int defStyle) {
		// View and TextView minimums are both lowered to 1 pixel so theme minimum sizes don't hold
		// the button larger than its content.
		setMinimumHeight(1);
		setMinimumWidth(1);
		setMinHeight(1);
		setMinWidth(1);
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
			// An existing background gets the pressed attribute's drawable for its pressed state,
			// or a dimmed version of itself when there is none; without a background nothing is
			// wrapped.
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

	public boolean isChecked() {
		return checked;
	}

	public int maxLines() {
		return maxlinesSet ? maxlines : Integer.MAX_VALUE;
	}

	@Override
	public void setAutoSpan(final boolean auto) {
		autoSpan = auto;
	}

	// setBackground exists only from API 16; older versions use
	// setBackgroundDrawable
	@Override
	public final void setBackground(final Drawable d) {
		if (Build.VERSION.SDK_INT < 16) {
			super.setBackgroundDrawable(d);
		} else {
			super.setBackground(d);
		}
	}

	/**
	 * Checking sets the child matching the checked state directly as background; unchecking clears
	 * the state set and restores the whole list, so a setPressed* method must have built it first.
	 */
	public void setChecked(final boolean value) {
		checked = value;
		if (value) {
			background.setState(new int[] { android.R.attr.state_checked });
			final Drawable d = background.getCurrent();
			setBackground(d);
		} else {
			background.setState(new int[] {});
			setBackground(background);
		}
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		// Skipped when grey-out is off or no state background exists; the stored drawable is never
		// replaced here, so enabling restores it.
		if (autoGrayout) {
			if (background != null) {
				if (!enabled) {
					final Drawable d = GreyedOutDrawable
							.newGreyedOutDrawable(background);
					setBackground(d);
				} else {
					setBackground(background);
				}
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
		maxlinesSet = true;
	}

	@Override
	public void setPressedCustomBackground(final Drawable bg,
			final Drawable pressed) {
		background = new SimpleStateDrawable(bg, pressed);
		setBackground(background);
	}

	@Override
	public void setPressedCustomBackground(final int bg, final int pressed) {
		// Either id being zero makes the call a no-op, keeping the current background.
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
		// Sizes are taken as raw pixels rather than the usual scaled-pixel unit.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	public void setTextSizeRes(int size){
		// Scales the dimension's pixel size by getTrueMultiplier() over the bucket's
		// getMultiplier(); a 30 px dimension with multipliers 2.4 and 2.0 becomes 36 px.
		setTextSize(getResources().getDimensionPixelSize(size) * (Config.getDensity().getTrueMultiplier() / Config.getDensity().getBucket().getMultiplier()));
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int lengthBefore, final int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (autoSpan) {
			final CharSequence n = UIUtils.setSpanAutoTokens(text);
			// setText re-enters onTextChanged; the equality check ends that loop once the span
			// pass hands back text equal to its input.
			if (!StringUtils.equals(text, n)) {
				setText(n);
			}
		}
	}

}
