/*
 * An ImageView that works as a horizontal progress bar. It wraps the chosen drawable in a
 * ClipDrawable clipped from the left, and setProgress turns progress divided by max into an image
 * level from 0 to 10000, so the visible width grows with progress. The drawable and max come from
 * XML attributes in init, or from setProgressDrawable and setMax in code; max is 0 until one of
 * these sets it.
 */
package com.selrelix.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.selrelix.library.R;

/**
 * It is same as {@link android.widget.ProgressBar} but when you setProgress then actual progress will be set as ImageLevel
 * This allow ImageView to show custom drawable progress bar feature.
 */
public class HorizontalProgressBar extends ImageView {

    /**
     * Drawable resource wrapped in the clip; 0 means no drawable.
     */
    protected int progressId;
    private int max;
    private int progress;

    public HorizontalProgressBar(Context newContext, AttributeSet attrs, int defStyle) {
        super(newContext, attrs, defStyle);
        init(newContext, attrs, defStyle);
    }

    public HorizontalProgressBar(Context newContext, AttributeSet attrs) {
        super(newContext, attrs);
        init(newContext, attrs, 0);
    }

    public HorizontalProgressBar(Context newContext) {
        super(newContext);
        init(newContext, null, 0);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Only stores the value; the image level changes on the next setProgress call.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // With max 100 and progress 25 the level is 2500, which shows the left quarter of the
        // drawable.
        double d = (double) progress / (double) max;
        setImageLevel((int) (d * 10000.0D));
    }

    public void setProgressDrawable(int resId) {
        progressId = resId;
        initProgress();
    }

    protected void initProgress() {
        if (progressId != 0) {
            ClipDrawable clip = new ClipDrawable(this.getResources().getDrawable(progressId), Gravity.LEFT, ClipDrawable.HORIZONTAL);
            // Starts fully clipped, so nothing shows until progress is set.
            clip.setLevel(0);
            this.setImageDrawable(clip);
        }
    }

    private void init(Context newContext, AttributeSet attrs, int defStyle) {
        // In the layout preview no scale type, attributes or drawable are applied.
        if (isInEditMode())
            return;
        setScaleType(ImageView.ScaleType.FIT_XY);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBar);
            progressId = a.getResourceId(R.styleable.HorizontalProgressBar_progressImage, 0);
            // Max defaults to 100 when the attribute is absent; without attrs it stays 0.
            max = a.getInteger(R.styleable.HorizontalProgressBar_max, 100);
            a.recycle();
        }
        initProgress();
    }
}
