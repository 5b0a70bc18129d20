/*
 * Centered TextView used as a TimeView: it shows a label and keeps the start and end times copied
 * from a TimeObject or from another TimeView. Center views get bold, darker text and other views
 * lighter grey text. setOutOfBounds fades the text to a mostly transparent grey and restores the
 * grey when the flag clears.
 */
package com.selrelix.library.view.dateslider.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import com.selrelix.library.view.dateslider.data.TimeObject;

@SuppressLint("ViewConstructor")
public class TimeTextView extends TextView implements TimeView {
    private long startTime;
    private long endTime;

    protected boolean outOfBounds = false;

    @SuppressLint("ViewConstructor")
    public TimeTextView(Context context, boolean isCenterView, float textSize) {
        super(context);
        setupView(isCenterView, textSize);
    }

    void setupView(boolean isCenterView, float textSize) {
        setGravity(Gravity.CENTER);
        setTextSize(textSize);
        if (isCenterView) {
            setTypeface(Typeface.DEFAULT_BOLD);
            setTextColor(0xff333333);
        } else if (!outOfBounds) {
            setTextColor(0xff666666);
        }
    }

    @Override
    public void setVals(TimeObject to) {
        setText(to.text);

        this.startTime = to.startTime;
        this.endTime = to.endTime;
    }
    @Override
    public void setVals(TimeView other) {
        setText(other.getTimeText());

        this.startTime = other.getStartTime();
        this.endTime = other.getEndTime();
    }

    @Override
    public long getStartTime() {
        return startTime;
    }



    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public String getTimeText() {
        return getText().toString();
    }

    @Override
    public boolean isOutOfBounds() {
        return outOfBounds;
    }

    @Override
    public void setOutOfBounds(boolean outOfBounds) {
        // The colour only changes when the flag actually flips, so repeated calls with the same
        // value keep the current colour; a center view cleared from out of bounds gets the lighter
        // grey, not its darker colour.
        if (outOfBounds && !this.outOfBounds) {
            setTextColor(0x22666666);
        } else if (!outOfBounds && this.outOfBounds) {
            setTextColor(0xff666666);
        }
        this.outOfBounds = outOfBounds;
    }
}
