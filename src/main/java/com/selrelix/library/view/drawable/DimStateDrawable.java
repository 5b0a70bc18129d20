/*
 * Builds a state list where the checked and pressed states show a darkened copy of a background
 * and all other states show the original. A ColorDrawable is darkened by filtering its single
 * colour; any other drawable is drawn to a bitmap, filtered and wrapped with resources from
 * Config's context.
 */
package com.selrelix.library.view.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.selrelix.library.model.Config;
import com.selrelix.library.utils.ImageUtils;
import com.selrelix.library.utils.image.ColorFilterGenerator;

public class DimStateDrawable extends StateListDrawable {
	public static Drawable getPressedStateDrawable(Drawable bg) {
		Drawable pressedStateDrawable;
		if (bg instanceof ColorDrawable) {
			int fromColor = ImageUtils.getColorFromColorDrawable((ColorDrawable) bg);
			int colorWithFilter = ImageUtils.getColorWithColorFilter(fromColor, ColorFilterGenerator.adjustBrightness(-25));
			pressedStateDrawable = new ColorDrawable(colorWithFilter);
		} else {
			Bitmap pressedImage = ImageUtils.drawableToBitmap(bg);
			pressedImage = ImageUtils.createWithColorFilter(pressedImage, ColorFilterGenerator.adjustBrightness(-25));
			pressedStateDrawable = new BitmapDrawable(Config.getContext().getResources(), pressedImage);
		}

		return pressedStateDrawable;
	}

	public DimStateDrawable(Drawable bg) {
		Drawable pressedDrawable = getPressedStateDrawable(bg);

		addState(new int[] { android.R.attr.state_checked }, pressedDrawable);
		addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		// The empty state set matches any state and StateListDrawable uses the first match, so
		// this entry must come last or it would hide the checked and pressed entries.
		addState(new int[0], bg);
	}
}
