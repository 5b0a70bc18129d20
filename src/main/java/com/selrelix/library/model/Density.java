/*
 * Derives display scaling factors from Android Resources: the platform density multiplier, its
 * DensityBucket, the smallest screen width in dp, and the ratio of that width to the width of its
 * SmallestWidthBucket. The static dp and bucketdp helpers convert dp values using the instance
 * returned by Config.getDensity().
 */
package com.selrelix.library.model;

import android.content.res.Resources;
import android.os.Build;

import com.google.gson.Gson;

public final class Density {

	public static enum DensityBucket {

		ldpi(0.75f), mdpi(1.0f), hdpi(1.5f), xhdpi(2.0f), xxhdpi(3.0f);

		/**
		 * An exact multiplier match wins; otherwise thresholds pick the bucket, so 1.33 falls past
		 * 1.3 into hdpi and 2.625 into xhdpi.
		 */
		public static DensityBucket fromMultiplier(final float multiplier) {
			for (DensityBucket dpi : DensityBucket.values()) {
				if (dpi.multiplier == multiplier)
					return dpi;
			}

			if (multiplier <= 0.8)
				return ldpi;
			if (multiplier <= 1.3)
				return mdpi;
			if (multiplier <= 1.8)
				return hdpi;
			if (multiplier <= 2.8)
				return xhdpi;

			return xxhdpi;
		}

		private final float multiplier;

		private DensityBucket(final float value) {
			multiplier = value;
		}

		public float getMultiplier() {
			return multiplier;
		}
	};

	public static enum SmallestWidthBucket {

		sw320dp(320f), sw480dp(480f), sw600dp(600f), sw720dp(720f);

		/**
		 * Exact widths match directly; otherwise 411 is not below 400 but below 540, giving
		 * sw480dp.
		 */
		public static SmallestWidthBucket fromSmallestWidth(final float dp) {
			for (SmallestWidthBucket bucket : SmallestWidthBucket.values()) {
				if (bucket.smallestWidth == dp)
					return bucket;
			}

			if (dp < 400f)
				return sw320dp;
			if (dp < 540f)
				return sw480dp;
			if (dp < 660f)
				return sw600dp;

			return sw720dp;
		}

		private final float smallestWidth;

		private SmallestWidthBucket(final float swDp) {
			smallestWidth = swDp;
		}

		public float getSmallestWidthDP() {
			return smallestWidth;
		}
	};

	/**
	 * Rounds to nearest by adding 0.5 before truncation: 3 at multiplier 1.5 gives 4.5 + 0.5, so
	 * 5.
	 */
	public static int bucketdp(final int dpFromPdi) {
		return (int) ((dpFromPdi * Config.getDensity().resourceMultiplier) + 0.5f);
	}

	/**
	 * Truncates instead of rounding: 3 at true multiplier 1.5 gives 4.
	 */
	public static int dp(final int dpFromPdi) {
		return (int) (dpFromPdi * Config.getDensity().trueMultiplier);
	}

	private final float resourceMultiplier;
	private final DensityBucket bucket;
	private final float smallestWidthDp;
	private final float differenceRatio;
	private final float trueMultiplier;

	Density(final Resources r) {
		resourceMultiplier = r.getDisplayMetrics().density;
		bucket = DensityBucket.fromMultiplier(resourceMultiplier);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			smallestWidthDp = r.getConfiguration().smallestScreenWidthDp;
		} else {
			// Before API 13, smallest width is the screen's short side in pixels divided by
			// density, truncated to whole dp.
			smallestWidthDp = (int) (Config.getScreenDimens().getSmallSide() / resourceMultiplier);
		}
		// Worked example: 411 dp maps to sw480dp, ratio 411 / 480 ≈ 0.856; with density 2.625 the
		// true multiplier is about 2.25.
		differenceRatio = smallestWidthDp / SmallestWidthBucket.fromSmallestWidth(smallestWidthDp).smallestWidth;
		trueMultiplier = differenceRatio * resourceMultiplier;
	}

	public DensityBucket getBucket() {
		return bucket;
	}

	public float getDifferenceRatio() {
		return differenceRatio;
	}

	public float getResourceMultiplier() {
		return resourceMultiplier;
	}

	public float getSmallestWidthDp() {
		return smallestWidthDp;
	}

	public float getTrueMultiplier() {
		return trueMultiplier;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
