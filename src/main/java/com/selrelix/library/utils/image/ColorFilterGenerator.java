package com.selrelix.library.utils.image;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Color filters from simple adjustments, each value in -100..100 (values outside are clamped).
 */
public final class ColorFilterGenerator {

	/**
	 * Adds value to the red, green and blue channels (0..255), e.g. -25 darkens every channel by 25.
	 */
	public static ColorFilter adjustBrightness(final int value) {
		return new ColorFilterBuilder().adjustBrightness(value).build();
	}

	/**
	 * Chains adjustments in call order into one filter.
	 */
	public static class ColorFilterBuilder {
		private final ColorMatrix matrix = new ColorMatrix();

		public ColorFilterBuilder adjustBrightness(final int value) {
			final float v = clamp(value);
			matrix.postConcat(new ColorMatrix(new float[] {
					1, 0, 0, 0, v,
					0, 1, 0, 0, v,
					0, 0, 1, 0, v,
					0, 0, 0, 1, 0 }));
			return this;
		}

		/**
		 * -100 gives grey, 0 leaves the colors, 100 doubles the saturation.
		 */
		public ColorFilterBuilder adjustSaturation(final int value) {
			final ColorMatrix saturation = new ColorMatrix();
			saturation.setSaturation(1f + clamp(value) / 100f);
			matrix.postConcat(saturation);
			return this;
		}

		public ColorFilter build() {
			return new ColorMatrixColorFilter(matrix);
		}
	}

	private static float clamp(final int value) {
		return Math.max(-100, Math.min(100, value));
	}

	private ColorFilterGenerator() {
	}
}
