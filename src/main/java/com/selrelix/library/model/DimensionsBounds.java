/*
 * Models a quadrilateral by four named corners and builds a commons-math PolygonsSet from them,
 * which answers containment, centroid and perimeter. Width, height and the RectF conversions read
 * the corner vectors directly, while rotation maps all corners through an Android Matrix and
 * returns a new instance.
 */
package com.selrelix.library.model;

import android.graphics.Matrix;
import android.graphics.RectF;

import correct.org.apache.commons.lang3.text.StrBuilder;
import correct.org.apache.commons.math3.geometry.euclidean.twod.PolygonsSet;
import correct.org.apache.commons.math3.geometry.euclidean.twod.Vector2D;
import correct.org.apache.commons.math3.geometry.partitioning.Region;
import correct.org.apache.http.annotation.Immutable;

@Immutable
public class DimensionsBounds {

	private final Vector2D leftBottom;
	private final Vector2D leftTop;
	private final Vector2D rightBottom;
	private final Vector2D rightTop;
	private final PolygonsSet polygon;

	public DimensionsBounds(final Vector2D lt, final Vector2D rt, final Vector2D rb, final Vector2D lb) {
		leftTop = lt;
		rightTop = rt;
		rightBottom = rb;
		leftBottom = lb;
		// The 0.1 tolerance treats points within that distance of an edge as lying on the
		// boundary.
		polygon = new PolygonsSet(0.1, lt, rt, rb, lb);
	}

	public boolean contains(final Vector2D point) {
		// Boundary points count as contained, because only OUTSIDE is rejected.
		return polygon.checkPoint(point) != Region.Location.OUTSIDE;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o)
			return true;
		if (!(o instanceof DimensionsBounds))
			return false;
		DimensionsBounds other = (DimensionsBounds) o;
		// Compares only the four corners; the polygon is derived from them, and hashCode uses the
		// same corners.
		return leftTop.equals(other.leftTop) && rightTop.equals(other.rightTop) && rightBottom.equals(other.rightBottom) && leftBottom.equals(other.leftBottom);
	}

	public Vector2D getCenter() {
		return (Vector2D) polygon.getBarycenter();
	}

	public double getCircumference() {
		return polygon.getBoundarySize();
	}

	/**
	 * Measured along the left edge, so a rotated shape still reports its side length, not its
	 * axis-aligned extent.
	 */
	public double getHeight() {
		return leftTop.distance(leftBottom);
	}

	public Vector2D getLeftBottom() {
		return leftBottom;
	}

	public Vector2D getLeftTop() {
		return leftTop;
	}

	public Vector2D getRightBottom() {
		return rightBottom;
	}

	public Vector2D getRightTop() {
		return rightTop;
	}

	/**
	 * Measured along the top edge, from leftTop to rightTop.
	 */
	public double getWidth() {
		return leftTop.distance(rightTop);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((leftBottom == null) ? 0 : leftBottom.hashCode());
		result = prime * result + ((leftTop == null) ? 0 : leftTop.hashCode());
		result = prime * result + ((rightBottom == null) ? 0 : rightBottom.hashCode());
		result = prime * result + ((rightTop == null) ? 0 : rightTop.hashCode());
		return result;
	}

	/**
	 * Angle is in degrees and rotation is about (0,0), not the center: 90 maps (1,0) to (0,1).
	 * Multiples of 360 return this same instance.
	 */
	public DimensionsBounds rotate(final double angle) {
		if (angle % 360 != 0) {
			final Matrix m = new Matrix();
			m.postRotate((float) angle);
			final float[] fs = toFloats();
			m.mapPoints(fs);
			return new DimensionsBounds(new Vector2D(fs[0], fs[1]), new Vector2D(fs[2], fs[3]), new Vector2D(fs[4], fs[5]), new Vector2D(fs[6], fs[7]));
		}
		return this;
	}

	public float[] toFloats() {
		return toFloats(new float[8]);
	}

	/**
	 * Writes x,y pairs in the order leftTop, rightTop, rightBottom, leftBottom into the caller's
	 * array, which needs length 8 or more, and returns that array.
	 */
	public float[] toFloats(final float[] flts) {
		flts[0] = (float) leftTop.getX();
		flts[1] = (float) leftTop.getY();

		flts[2] = (float) rightTop.getX();
		flts[3] = (float) rightTop.getY();

		flts[4] = (float) rightBottom.getX();
		flts[5] = (float) rightBottom.getY();

		flts[6] = (float) leftBottom.getX();
		flts[7] = (float) leftBottom.getY();

		return flts;
	}

	/**
	 * Uses only leftTop and rightBottom, so after rotation the result need not enclose all four
	 * corners.
	 */
	public RectF toRectF() {
		return new RectF((float) leftTop.getX(), (float) leftTop.getY(), (float) rightBottom.getX(), (float) rightBottom.getY());
	}

	public RectF toRectF(final RectF rect) {
		rect.set((float) leftTop.getX(), (float) leftTop.getY(), (float) rightBottom.getX(), (float) rightBottom.getY());
		return rect;
	}

	@Override
	public String toString() {
		return new StrBuilder().append("{").append(leftTop.toString()).append(rightTop.toString()).append(rightBottom.toString()).append(leftBottom.toString()).append("}").toString();
	}
}
