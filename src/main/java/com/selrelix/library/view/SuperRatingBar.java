package com.selrelix.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.selrelix.library.model.Density;
import com.selrelix.library.utils.UIUtils;
import com.selrelix.library.view.button.SuperRadioButton;

/**
 * Contructs stars of {@link SuperRadioButton} for rating
 */
public class SuperRatingBar extends LinearLayout {
    private int resOff = android.R.drawable.star_off;
    private int resOn = android.R.drawable.star_on;
    private int max = 5;
    private int rating = 5;

    /**
     * The touched star's id becomes the rating. Returning false lets the button handle the touch
     * as well.
     */
    private final OnTouchListener listener = new OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            rate(v.getId());
            return false;
        }
    };

    /**
     * @param context
     */
    public SuperRatingBar(final Context context) {
        super(context);

        init(context, null, 0);
    }

    /**
     * @param context
     * @param attrs
     */
    public SuperRatingBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0);
    }

    /**
     * @param context
     * @param attrs
     * @param defStyle
     */
    public SuperRatingBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    public int getMax() {
        return max;
    }

    public int getRating() {
        return rating;
    }

    /**
     * Sets the rating of the rating bar
     * 
     * @param rating
     */
    public void rate(final int rating) {
        // Clamped to 0..max. With max 5, rate(7) gives 5 and rate(-1) gives 0.
        this.rating = Math.max(Math.min(rating, max), 0);

        // Every child must be a CompoundButton whose id is its 1-based position. A rating of 0
        // unchecks all stars.
        for (int i = 0; i < getChildCount(); i++)
            ((CompoundButton) getChildAt(i)).setChecked(getChildAt(i).getId() <= this.rating);
    }

    public void setMax(final int max) {
        // Stars are rebuilt only on a real change, which resets the rating to max.
        if (this.max != max) {
            this.max = max;
            constructStars();
        }
    }

    /**
     * Sets the images for both on and off state of star for rating bar
     * 
     * @param off
     * @param on
     */
    public void setStars(final int off, final int on) {
        // Stars are rebuilt only when either resource differs from the current ones.
        if (off != resOff || on != resOn) {
            resOff = off;
            resOn = on;
            constructStars();
        }
    }

    /**
     * Construct the stars of {@link SuperRadioButton} and defines the all
     * required including the images, listener, id and margins
     */
    private void constructStars() {
        // Old stars are unbound and removed before the new set is built.
        UIUtils.unbind(this);
        removeAllViews();

        for (int i = 1; i <= max; i++) {
            final SuperRadioButton star = new SuperRadioButton(getContext());
            star.setPressedCustomBackground(resOff, resOn);
            final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.rightMargin = Density.dp(2);
            params.leftMargin = Density.dp(2);
            star.setLayoutParams(params);
            star.setPadding(0, 0, Density.dp(3), 0);
            // The id is the 1-based position, which the touch listener and rate() use as the
            // rating value.
            star.setId(i);
            star.setOnTouchListener(listener);
            addView(star, i - 1);
        }

        invalidate();
        // Every rebuild resets the rating to max.
        rate(max);
    }

    /**
     * Centers the stars in a horizontal row and constructs them
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    private void init(final Context context, final AttributeSet attrs, final int defStyle) {
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
        constructStars();
    }
}
