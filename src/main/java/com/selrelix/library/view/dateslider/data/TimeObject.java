/*
 * Value whose final fields pair a label text with a start and end time in milliseconds, set once
 * in the constructor.
 */
package com.selrelix.library.view.dateslider.data;

public class TimeObject {

    public final CharSequence text;
    public final long startTime;
    public final long endTime;

    public TimeObject(CharSequence text, long startTime, long endTime) {
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }

}
