/*
 * Interpolates integer heights for an animator and writes each one into the view's layout params,
 * so the view resizes on every animation frame.
 */
package com.selrelix.library.view.animation;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.IntEvaluator;

public class HeightEvaluator extends IntEvaluator {

	private final ViewGroup.LayoutParams lp;
	private final View v;

	public HeightEvaluator(View view) {
		v = view;
		lp = v.getLayoutParams();
	}

	@Override
	public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
		int num = super.evaluate(fraction, startValue, endValue);
		// Any failure while applying the height is ignored; the interpolated value is still
		// returned.
		try {
			lp.height = num;
			v.setLayoutParams(lp);
		} catch (Exception e) {
		}
		return Integer.valueOf(num);
	}
}
