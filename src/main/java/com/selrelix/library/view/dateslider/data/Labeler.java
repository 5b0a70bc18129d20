/*
 * Turns times in milliseconds into labeled TimeObject elements for a BaseDateSlider and creates
 * the views that show them. getElem sets a Calendar in the slider's time zone and passes it to the
 * subclass's timeObjectFromCalendar.
 */
package com.selrelix.library.view.dateslider.data;

import android.content.Context;

import com.selrelix.library.view.dateslider.view.TimeTextView;
import com.selrelix.library.view.dateslider.view.TimeView;

import java.util.Calendar;

public abstract class Labeler {
    private final BaseDateSlider mDateSlider;

    public Labeler(BaseDateSlider dateSlider) {
        mDateSlider = dateSlider;
    }


    public abstract TimeObject add(long timeInMillis, int i) ;


    /**
     * @param time the time in milliseconds to translate
     * @return the element containing that time.
     */
    public TimeObject getElem(long time) {
        // The slider's mTimeZone field is read on each call, so a change to it affects later
        // lookups.
        Calendar c = Calendar.getInstance(mDateSlider.mTimeZone);
        c.setTimeInMillis(time);
        return timeObjectFromCalendar(c);
    }

    protected abstract TimeObject timeObjectFromCalendar(Calendar c);


    public TimeView createView(Context c, boolean isCenterView) {
        return new TimeTextView(c, isCenterView, 25);

    }

    public BaseDateSlider getDateSlider() {
        return mDateSlider;
    }
}
