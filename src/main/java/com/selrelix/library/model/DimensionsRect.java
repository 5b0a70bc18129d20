/*
 * Extends RectF with integer size accessors, which truncate the float width and height, plus
 * rotate and scale helpers that map a copy through an Android Matrix.
 */
package com.selrelix.library.model;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import correct.org.apache.commons.lang3.text.StrBuilder;
import correct.org.apache.commons.math3.geometry.euclidean.twod.Vector2D;

public final class DimensionsRect extends RectF {

	public DimensionsRect() {
		super();
	}

	public DimensionsRect(final DimensionsRect copy) {
		super(copy);
	}

	public DimensionsRect(final int width, final int height) {
		super(0f, 0f, width, height);
	}

	public DimensionsRect(final Rect r) {
		super(r);
	}

	public DimensionsRect(final RectF r) {
		super(r);
	}

	public DimensionsRect(final Vector2D origin, final int width, final int height) {
		super((float) origin.getX(), (float) origin.getY(), (float) (origin.getX() + width), (float) (origin.getY() + height));
	}

	public int getBigSide() {
		return Math.max(getWidth(), getHeight());
	}

	public int getHeight() {
		return (int) height();
	}

	/**
	 * Big side over small side: 1920 by 1080 gives about 1.78.
	 */
	public double getScale() {
		return getBigSide() / (double) getSmallSide();
	}

	public int getSmallSide() {
		return Math.min(getWidth(), getHeight());
	}

	public int getWidth() {
		return (int) width();
	}

	/**
	 * Negative angles are normalized, so -90 becomes 270. mapRect rotates about (0,0) and keeps
	 * the axis-aligned bounds: (0,0,100,50) at 90 gives (-50,0,0,100).
	 */
	public DimensionsRect rotate(final double orientation) {
		double angle = orientation % 360;

		if (angle < 0) {
			angle = 360 + angle;
		}

		final DimensionsRect n = new DimensionsRect(this);
		final Matrix m = new Matrix();
		m.postRotate((float) angle);
		m.mapRect(n);
		return n;
	}

	public Rect round() {
		final Rect r = new Rect();
		round(r);
		return r;
	}

	/**
	 * Scales about (0,0), so the rectangle's offset is scaled along with its size.
	 */
	public DimensionsRect scale(final double scaleW, final double scaleH) {
		final DimensionsRect n = new DimensionsRect(this);
		final Matrix m = new Matrix();
		m.postScale((float) scaleW, (float) scaleH);
		m.mapRect(n);
		return n;
	}

	public String toStr() {
		return new StrBuilder().append("(").append(getWidth()).append(",").append(getHeight()).append(")").toString();
	}
}
