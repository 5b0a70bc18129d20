/*
 * State list that shows checked while checked or pressed and bg otherwise; the catch-all empty
 * state goes last because the first matching entry wins.
 */
package com.selrelix.library.view.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class SimpleStateDrawable extends StateListDrawable {
    public SimpleStateDrawable(Drawable bg
            , Drawable checked) {
        addState(new int[]{android.R.attr.state_checked}, checked);
        addState(new int[]{android.R.attr.state_pressed}, checked);
        addState(new int[0], bg);
    }
}
