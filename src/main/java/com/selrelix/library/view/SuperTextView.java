package com.selrelix.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrelix.library.R;
import com.selrelix.library.model.Config;
import com.selrelix.library.model.Density;
import com.selrelix.library.utils.AndroidUtils;
import com.selrelix.library.utils.UIUtils;

import correct.org.apache.commons.lang3.StringUtils;
import correct.org.apache.commons.lang3.math.NumberUtils;
import correct.org.apache.commons.math3.util.FastMath;

/**
 * Uses as a normal TextView with current theme or custom font resource
 * resize to fit function
 */
public class SuperTextView extends TextView {
	/**
	 * Resizes the text size of view to fit the view
	 * 
	 * @param v
	 *            The destination text view
	 * @param viewWidth
	 *            The width of view
	 * @param maxTextSize
	 *            The max size of text in pixel
	 * @param minTextSize
	 *            The min size of text in pixel
	 */
	public static void resizeTextToFit(final TextView v, int viewWidth, float maxTextSize, float minTextSize) {
		// Needs layout params and non-empty text. A width below 1 falls back to the largest of the
		// current, requested and measured widths.
		if (v != null && v.getLayoutParams() != null && !v.getText().toString().isEmpty()) {
			// Use current width

			if (viewWidth < 1)
				viewWidth = NumberUtils.max(v.getWidth(), v.getLayoutParams().width, UIUtils.getViewMeasures(v)
						.getWidth());

			if (viewWidth >= 1) {
				// subtract padding
				viewWidth -= v.getPaddingLeft() + v.getPaddingRight();
				final int viewHeight = NumberUtils.max(v.getHeight(), v.getLayoutParams().height,
						UIUtils.getViewMeasures(v).getHeight())
						- v.getPaddingTop() - v.getPaddingBottom();

				// Both bounds are raised to at least 3 dp. A max of 0 means 100 dp.
				final int minimumPixel = Density.dp(3);
				if (viewWidth <= minimumPixel)
					return;
				// default max text size - 100 dp
				maxTextSize = maxTextSize == 0f ? Density.dp(100) : FastMath.max(maxTextSize, minimumPixel);
				minTextSize = FastMath.max(minTextSize, minimumPixel);

				final Paint paint = new Paint();
				final Rect bounds = new Rect();

				paint.set(v.getPaint());
				final float fontSize = v.getTextSize();
				final String text = v.getText().toString();

				// Binary search with a precision of 0.5 px
				while (maxTextSize - minTextSize > 0.5) {
					final float middle = (maxTextSize + minTextSize) / 2f;
					paint.setTextSize(middle);

					// Multi-line text is fitted by its height, single-line
					// text by its width
					if (v.getLineCount() > 1
							&& AndroidUtils.compatGetMaxLines(v) > 1) {
						// The line count comes from the current layout at the current size, not at
						// the trial size.
						if (getHeightOfMultiLineText(text, viewWidth, bounds, paint, middle) > viewHeight)
							maxTextSize = middle;
						else minTextSize = middle;
					}
					else {
						// Single line calculation here
						if (paint.measureText(text) >= viewWidth)
							maxTextSize = middle;
						else minTextSize = middle;
					}
				}

				// The lower bound always fitted or was never raised, so it is applied even when
				// nothing fits.
				v.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
			}
		}
	}

	/**
	 * Calculate the height of text for multi line
	 * 
	 * @param text
	 * @param viewWidth
	 * @param bounds
	 * @param paint
	 * @param fontSize
	 *            Current paint font size in px
	 * @return the estimated height
	 */
	private static int getHeightOfMultiLineText(final String text, final float viewWidth, final Rect bounds,
			final Paint paint, final float fontSize) {
		int start = 0;
		int lineCounter = 0;

		while (start < text.length()) {
			// Counts lines by breaking the text at the view width.
			start += Math.max(1, paint.breakText(text, start, text.length(), true, viewWidth, null));
			lineCounter++;
		}
		bounds.setEmpty();
		// "Yy" covers both ascent and descent, which gives one line's height.
		paint.getTextBounds("Yy", 0, 2, bounds);
		// Gap per line is a quarter of a line per extra line. For 3 lines at 20 px: margin 10,
		// total floor(3 × 30) = 90.
		final double margin = Math.max(0, (lineCounter - 1) * bounds.height() * 0.25);
		final int totalHeight = (int) Math.floor(lineCounter * (bounds.height() + margin));
		return totalHeight;
	}

	private boolean	autoResizeToFit	= false;
	private boolean	autoSpan		= true;
	private int		maxlines;
	private float	maxTextSize		= 0;
	private float	minTextSize		= 0;
	/**
	 * 0 means the width is unknown, so resizing measures the view instead.
	 */
	private int		viewWidth;

	/**
	 * @param context
	 */
	public SuperTextView(final Context context) {
		super(context);
		init(context, null, 0);
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public SuperTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs, 0);
	}

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SuperTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs, defStyle);
	}

	/**
	 * Returns the known maximum number of lines of the text view
	 */
	public int maxLines() {
		return maxlines;
	}

	/**
	 * Resizes itself to fit
	 */
	public void resizeToFit() {
		if (!isInEditMode())
			resizeTextToFit(this, viewWidth, maxTextSize, minTextSize);
	}

	/**
	 * Set if the text auto resize to fit while the text changed
	 * 
	 * @param autoResizeToFit
	 */
	public void setAutoResizeToFit(final boolean autoResizeToFit) {
		this.autoResizeToFit = autoResizeToFit;
	}

	/***
	 * Auto format <b>http</b> or @<b>somebody</b> in text
	 * 
	 * @param autoSpan
	 */
	public void setAutoSpanWithTokens(final boolean autoSpan) {
		this.autoSpan = autoSpan;
	}

	/**
	 * Sets the layout params of target view
	 * 
	 * @param params
	 */
	@Override
	public void setLayoutParams(final ViewGroup.LayoutParams params) {
		if (params != null) {
			super.setLayoutParams(params);
			// Only positive widths are kept; MATCH_PARENT and WRAP_CONTENT give 0.
			viewWidth = (params.width > 0) ? params.width : 0;
		}
	}

	/**
	 * The known maximum number of lines of the text view.
	 * 
	 * @param value
	 */
	@Override
	public void setMaxLines(final int value) {
		// Recorded so maxLines() can return it.
		maxlines = value;
		super.setMaxLines(value);
	}

	/**
	 * The set max size of text for resize
	 * 
	 * @param size
	 */
	public void setMaxTextSize(final float size) {
		maxTextSize = size;
	}

	/**
	 * The set min size of text for resize
	 * 
	 * @param size
	 */
	public void setMinTextSize(final float size) {
		minTextSize = size;
	}

	/**
	 * Resize the provided size in PIXEL
	 * 
	 * @param sizePixel
	 */
	@Override
	public void setTextSize(final float sizePixel) {
		// Here the unit is pixels, not the sp that TextView assumes.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePixel);
	}

	/**
	 * Sets the text size in pixel from a dimension resource, scaled by the
	 * density difference ratio
	 * 
	 * @param textSizeRes
	 */
	public void setTextSizeRes(final int textSizeRes) {
		// Pixel size scaled by the density difference ratio.
		setTextSize(getResources().getDimensionPixelSize(textSizeRes)
				* Config.getDensity().getDifferenceRatio());
	}

	/**
	 * Sets the text font
	 * 
	 * @param typeface
	 */
	@Override
	public void setTypeface(final Typeface typeface) {
		super.setTypeface(typeface);
		if (autoResizeToFit)
			resizeToFit();
	}

	/**
	 * Set the style of typeface
	 * 
	 * @param typeface
	 * @param style
	 */
	@Override
	public void setTypeface(final Typeface typeface, final int style) {
		super.setTypeface(typeface, style);
		if (autoResizeToFit)
			resizeToFit();
	}

	/**
	 * Sets the content resource id of the custom font resource as typeface
	 * 
	 * @param resId
	 */
	public void setTypefaceFromRes(final int resId) {
		setTypeface(AndroidUtils.getTypfaceFromRes(resId));
	}

	/**
	 * Resizes the text once inflating has finished, if enabled
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (autoResizeToFit)
			resizeToFit();
	}

	/**
	 * Stores the new width and resizes the text, if enabled
	 */
	@Override
	protected void onSizeChanged(final int width, final int height, final int oldw, final int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);

		viewWidth = width;
		if (autoResizeToFit)
			resizeToFit();
	}

	/**
	 * Applies the auto spans and resizes the text, if enabled
	 */
	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore,
			final int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);

		if (autoSpan) {
			// setText calls back into this method. Skipping it when nothing changed ends that
			// loop.
			final CharSequence html = UIUtils.setSpanAutoTokens(text);
			if (!StringUtils.equals(text, html))
				setText(html);
		}
		if (autoResizeToFit)
			resizeToFit();
	}

	/**
	 * Initialize the component
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	private void init(final Context context, final AttributeSet attrs, final int defStyle) {
		int resId = 0;

		int maxlines = 1;

		if (attrs != null) {
			final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SuperTextView);

			try {
				// Defaults apply when no attributes are given or reading them fails: one line, no
				// font, no auto resize.
				maxlines = typedArray.getInt(R.styleable.SuperTextView_android_maxLines, 1);
				resId = typedArray.getResourceId(R.styleable.SuperTextView_font, 0);
				autoResizeToFit = typedArray.getBoolean(R.styleable.SuperTextView_autoResize, false);
			} catch (final Exception e) {}

			typedArray.recycle();
		}

		// Always called, so maxlines matches the view even in edit mode.
		setMaxLines(maxlines);
		if (!isInEditMode()) {
			if (resId != 0)
				setTypefaceFromRes(resId);

			// Auto resize never goes above the inflated text size.
			maxTextSize = getTextSize();

			// Text set during TextView's constructor arrived before the field initialisers ran,
			// when autoSpan was still false, so it is replayed here.
			if (getText() != null && getText().length() > 0)
				onTextChanged(getText(), 0, 0, getText().length());
		}
	}
}
