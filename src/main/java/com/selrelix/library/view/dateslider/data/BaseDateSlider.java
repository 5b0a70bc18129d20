package com.selrelix.library.view.dateslider.data;

import java.util.TimeZone;

/**
 * A date slider; its Labelers read its time zone to cut the time into the elements it shows.
 */
public class BaseDateSlider {
	TimeZone mTimeZone = TimeZone.getDefault();
}
