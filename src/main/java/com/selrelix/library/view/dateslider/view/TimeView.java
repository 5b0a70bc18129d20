/*
 * Contract for a cell holding a label and a time range, copied from a TimeObject or another
 * TimeView, plus an out-of-bounds flag.
 */
package com.selrelix.library.view.dateslider.view;

import com.selrelix.library.view.dateslider.data.TimeObject;

public interface TimeView {



    void setVals(TimeObject to);
    void setVals(TimeView other);

    long getStartTime();
    long getEndTime();
    String getTimeText();

    boolean isOutOfBounds();

    void setOutOfBounds(boolean outOfBounds);

}
