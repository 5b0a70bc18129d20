/*
 * Static helper that returns a greyed-out copy of a drawable by removing saturation and raising
 * brightness. A ColorDrawable yields a new ColorDrawable of the filtered colour; any other
 * drawable is drawn into a bitmap, filtered and wrapped in a BitmapDrawable using resources from
 * Config's context.
 */
package com.selrelix.library.view.drawable;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.selrelix.library.model.Config;
import com.selrelix.library.utils.ImageUtils;
import com.selrelix.library.utils.image.ColorFilterGenerator;

public final class GreyedOutDrawable {
    /**
     * The private constructor prevents instances; callers use newGreyedOutDrawable.
     */
    private GreyedOutDrawable() {
    } // constructor

    public static Drawable newGreyedOutDrawable(Drawable bg) {
        Drawable greyedOut;
        if (bg instanceof ColorDrawable) {
            int fromColor = ImageUtils.getColorFromColorDrawable((ColorDrawable) bg);
            // The same filter settings are built in both branches, so a change must be made in
            // each branch to keep colour and bitmap results alike.
            ColorFilter greyedOutColorFilter = new ColorFilterGenerator.ColorFilterBuilder().adjustSaturation(-100).adjustBrightness(75).build();
            int greyedOutColor = ImageUtils.getColorWithColorFilter(fromColor, greyedOutColorFilter);
            greyedOut = new ColorDrawable(greyedOutColor);
        } else {
            Bitmap bmp = ImageUtils.drawableToBitmap(bg);
            ColorFilter greyedOutColorFilter = new ColorFilterGenerator.ColorFilterBuilder().adjustSaturation(-100).adjustBrightness(75).build();
            bmp = ImageUtils.createWithColorFilter(bmp, greyedOutColorFilter);
            greyedOut = new BitmapDrawable(Config.getContext().getResources(), bmp);
        }
        return greyedOut;
    }
}
