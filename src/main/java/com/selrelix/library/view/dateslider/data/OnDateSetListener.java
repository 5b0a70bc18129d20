/*
 * Callback interface whose onDateSet receives a BaseDateSlider together with a Calendar.
 */
package com.selrelix.library.view.dateslider.data;

import java.util.Calendar;

public interface OnDateSetListener {
    void onDateSet(BaseDateSlider view, Calendar c);
}
