/*
 * A RelativeLayout that acts as a button: its background is wrapped in a state drawable, so a
 * press shows either a custom pressed drawable or a dimmed copy. While disabled it shows a
 * greyed-out copy, and while checked it shows the checked-state drawable. Each constructor calls
 * init, which reads an optional pressed resource from XML and wraps any background that is already
 * set. The background field holds the state list that setChecked and setEnabled switch between;
 * until a setPressed method fills it, both leave the view's background unchanged.
 */
package com.selrelix.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selrelix.library.R;
import com.selrelix.library.view.button.SuperButtonInterface;
import com.selrelix.library.view.drawable.DimStateDrawable;
import com.selrelix.library.view.drawable.GreyedOutDrawable;
import com.selrelix.library.view.drawable.SimpleStateDrawable;

public class SuperRelativeLayoutButton extends RelativeLayout implements SuperButtonInterface
{
	/**
	 * The last state list built by a setPressed method, kept apart from the view's real
	 * background, which may at times be a greyed copy or a single state's drawable.
	 */
	private StateListDrawable	background;
	private boolean				checked;
	private boolean				autoGrayout	= true;	//if true, a greyed out background is set while disabled

	public SuperRelativeLayoutButton(Context context)
	{
		super(context);

		init(context, null, 0);
	}

	public SuperRelativeLayoutButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init(context, attrs, 0);
	}

	public SuperRelativeLayoutButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		init(context, attrs, defStyle);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.selrelix.library.view.button.SuperButtonInterface#init(android.content
	 * .Context, android.util.AttributeSet, int)
	 */
	@Override
	public void init(Context context, AttributeSet attrs, int defStyle)
	{
		// Zero means no pressed attribute was given, which selects the dimmed background below.
		int pressedRes = 0;
		this.setMinimumHeight(1); // add minimum height setting
		this.setMinimumWidth(1); // add minimum width setting

		if (!isInEditMode())
		{
			if (attrs != null)
			{
				TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.SuperRelativeLayoutButton);
				// Any exception while reading the attribute is swallowed, leaving pressedRes at 0.
				try
				{
					pressedRes = typedArray.getResourceId(R.styleable.SuperRelativeLayoutButton_pressed, 0);
				}
				catch (Exception e)
				{
				}
				typedArray.recycle();
			}

			// Unless children are already blocked from focus, the layout takes focus before its
			// children, so it can be focused as one button.
			if (getDescendantFocusability() != ViewGroup.FOCUS_BLOCK_DESCENDANTS)
				setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

			// Only a background already set is wrapped; with none, the background field stays null
			// and the checked and disabled looks do nothing until a setPressed call.
			if (getBackground() != null)
			{
				if (pressedRes != 0)
					setPressedCustomBackground(getBackground(), getResources().getDrawable(pressedRes));
				else setPressedDimmedBackground(getBackground());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.selrelix.library.view.button.SuperButtonInterface#isChecked()
	 */
	@Override
	public boolean isChecked()
	{
		return checked;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.selrelix.library.view.button.SuperButtonInterface#maxLines()
	 */
	@Override
	public int maxLines()
	{
		// A layout has no text lines of its own, so this always reports 0.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.selrelix.library.view.button.SuperButtonInterface#setAutoSpan(boolean)
	 */
	@Override
	@Deprecated
	public void setAutoSpan(boolean autoSpan)
	{}

	/* (non-Javadoc)
	 * @see android.view.View#setBackground(android.graphics.drawable.Drawable)
	 */
	@Override
	public final void setBackground(Drawable background)
	{
		// setBackground only exists from Jelly Bean on, so older SDK levels are routed to
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			super.setBackgroundDrawable(background);
		else super.setBackground(background);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.selrelix.library.view.button.SuperButtonInterface#setChecked(boolean)
	 */
	@Override
	public void setChecked(boolean checked)
	{
		// When checked, only the drawable for the checked state is shown instead of the state
		// list. Unchecking restores the list with an empty state. The background field must
		// be set for the look to change.
		this.checked = checked;
		if (background == null)
			return;
		if (checked)
		{
			background.setState(new int[] { android.R.attr.state_checked });
			// getCurrent returns the drawable the list picked for the checked state; setting that
			// drawable alone pins the look, so presses no longer change it.
			Drawable d = background.getCurrent();
			setBackground(d);
		}
		else
		{
			background.setState(new int[] {});
			setBackground(background);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.selrelix.library.view.button.SuperButtonInterface#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(final boolean enabled)
	{
		super.setEnabled(enabled);
		// With autoGrayout off, disabling leaves the current background as it is.
		if (autoGrayout && background != null)
		{
			if (!enabled)
			{
				// A new greyed copy is built on each disable. Re-enabling restores the full state
				// list, which also drops a checked drawable pinned by setChecked.
				final Drawable greyDrawable = GreyedOutDrawable.newGreyedOutDrawable(background);
				this.setBackground(greyDrawable);
			}
			else this.setBackground(background);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.selrelix.library.view.button.SuperButtonInterface#setGrayoutOnDisabled(boolean)
	 */
	@Override
	public void setGrayoutOnDisabled(boolean grayout)
	{
		autoGrayout = grayout;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.selrelix.library.view.button.SuperButtonInterface#
	 * setPressedCustomBackground(android.graphics.drawable.Drawable,
	 * android.graphics.drawable.Drawable)
	 */
	@Override
	public void setPressedCustomBackground(Drawable normal, Drawable pressed)
	{
		// Replaces any earlier state list, so later checked and disabled changes use this one.
		background = new SimpleStateDrawable(normal, pressed);
		setBackground(background);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.selrelix.library.view.button.SuperButtonInterface#
	 * setPressedCustomBackground(int, int)
	 */
	@Override
	public void setPressedCustomBackground(int normalRes, int pressedRes)
	{
		// If either id is 0 the call does nothing and the previous background stays.
		if (normalRes != 0 && pressedRes != 0)
		{
			background = new SimpleStateDrawable(getResources().getDrawable(normalRes), getResources().getDrawable(
					pressedRes));
			setBackground(background);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.selrelix.library.view.button.SuperButtonInterface#
	 * setPressedDimmedBackground(android.graphics.drawable.Drawable)
	 */
	@Override
	public void setPressedDimmedBackground(Drawable normal)
	{
		// DimStateDrawable derives the pressed look from the normal drawable, so no second
		// drawable is needed.
		background = new DimStateDrawable(normal);
		setBackground(background);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.selrelix.library.view.button.SuperButtonInterface#
	 * setPressedDimmedBackground(int)
	 */
	@Override
	public void setPressedDimmedBackground(int normalRes)
	{
		// An id of 0 is ignored and the previous background stays.
		if (normalRes != 0)
		{
			background = new DimStateDrawable(getResources().getDrawable(normalRes));
			setBackground(background);
		}
	}
}
