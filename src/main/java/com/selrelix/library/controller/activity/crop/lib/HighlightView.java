package com.selrelix.library.controller.activity.crop.lib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.selrelix.library.model.Density;

/**
 * The crop box over a CropImageView. The box is kept in image coordinates (cropRect, inside
 * imageRect); matrix maps it onto the view. Dragging inside moves it, dragging near an edge or
 * corner resizes it, keeping the aspect when asked to and a side of at least minSize view pixels.
 */
public class HighlightView {

	static final int NONE = 0;
	static final int LEFT = 1;
	static final int RIGHT = 2;
	static final int TOP = 4;
	static final int BOTTOM = 8;
	static final int MOVE = 16;

	final Matrix matrix = new Matrix();

	private final View view;
	private final Rect imageRect = new Rect();
	private final RectF cropRect = new RectF();
	private final RectF drawRect = new RectF();
	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dimPaint = new Paint();
	private int minSize;
	private boolean maintainAspect;
	private float aspect = 1f;
	private boolean focused = false;

	public HighlightView(final View view) {
		this.view = view;
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(Color.WHITE);
		outlinePaint.setStrokeWidth(Density.dp(2));
		dimPaint.setColor(Color.argb(0x88, 0, 0, 0));
	}

	public void setup(final Matrix m, final Rect imageRect, final RectF cropRect, final int minSize, final boolean maintainAspect) {
		matrix.set(m);
		this.imageRect.set(imageRect);
		this.cropRect.set(cropRect);
		this.minSize = minSize;
		this.maintainAspect = maintainAspect;
		aspect = cropRect.width() / cropRect.height();
		invalidate();
	}

	public void setFocus(final boolean focused) {
		this.focused = focused;
	}

	public boolean hasFocus() {
		return focused;
	}

	/**
	 * @return the box in image coordinates
	 */
	public Rect getCropRect() {
		return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
	}

	/**
	 * Recomputes the box on the view after the box or the matrix changed.
	 */
	void invalidate() {
		drawRect.set(cropRect);
		matrix.mapRect(drawRect);
	}

	void draw(final Canvas canvas) {
		if (focused) {
			// Everything around the box is dimmed.
			final int w = canvas.getWidth(), h = canvas.getHeight();
			canvas.drawRect(0, 0, w, drawRect.top, dimPaint);
			canvas.drawRect(0, drawRect.bottom, w, h, dimPaint);
			canvas.drawRect(0, drawRect.top, drawRect.left, drawRect.bottom, dimPaint);
			canvas.drawRect(drawRect.right, drawRect.top, w, drawRect.bottom, dimPaint);
		}
		canvas.drawRect(drawRect, outlinePaint);
	}

	/**
	 * @return which edges lie within 20dp of the view point (x, y), MOVE inside the box, NONE
	 *         elsewhere
	 */
	int getHit(final float x, final float y) {
		final float slop = Density.dp(20);
		final boolean alongY = y > drawRect.top - slop && y < drawRect.bottom + slop;
		final boolean alongX = x > drawRect.left - slop && x < drawRect.right + slop;
		int hit = NONE;
		if (alongY && Math.abs(x - drawRect.left) < slop) hit |= LEFT;
		if (alongY && Math.abs(x - drawRect.right) < slop) hit |= RIGHT;
		if (alongX && Math.abs(y - drawRect.top) < slop) hit |= TOP;
		if (alongX && Math.abs(y - drawRect.bottom) < slop) hit |= BOTTOM;
		if (hit == NONE && drawRect.contains(x, y)) hit = MOVE;
		return hit;
	}

	/**
	 * Applies a drag of (dx, dy) view pixels to the part given by getHit.
	 */
	void handleMotion(final int hit, final float dx, final float dy) {
		final float[] values = new float[9];
		matrix.getValues(values);
		final float scale = values[Matrix.MSCALE_X];
		final float ix = dx / scale, iy = dy / scale;
		if (hit == MOVE) {
			cropRect.offset(ix, iy);
		} else if (hit != NONE) {
			float w = cropRect.width() + ((hit & RIGHT) != 0 ? ix : 0) - ((hit & LEFT) != 0 ? ix : 0);
			float h = cropRect.height() + ((hit & BOTTOM) != 0 ? iy : 0) - ((hit & TOP) != 0 ? iy : 0);
			if (maintainAspect) {
				// A side edge leads the size, a top or bottom edge leads when no side is held.
				if ((hit & (LEFT | RIGHT)) != 0) h = w / aspect;
				else w = h * aspect;
			}
			final float min = minSize / scale;
			if (maintainAspect) {
				final float grow = Math.max(1f, min / Math.min(w, h));
				w *= grow;
				h *= grow;
				final float shrink = Math.min(1f, Math.min(imageRect.width() / w, imageRect.height() / h));
				w *= shrink;
				h *= shrink;
			} else {
				w = Math.min(Math.max(w, min), imageRect.width());
				h = Math.min(Math.max(h, min), imageRect.height());
			}
			// The edge opposite the dragged one stays; an axis not dragged grows about the centre.
			final float left = (hit & LEFT) != 0 ? cropRect.right - w : (hit & RIGHT) != 0 ? cropRect.left : cropRect.centerX() - w / 2;
			final float top = (hit & TOP) != 0 ? cropRect.bottom - h : (hit & BOTTOM) != 0 ? cropRect.top : cropRect.centerY() - h / 2;
			cropRect.set(left, top, left + w, top + h);
		}
		// Back inside the image.
		cropRect.offset(Math.max(0, imageRect.left - cropRect.left) + Math.min(0, imageRect.right - cropRect.right),
				Math.max(0, imageRect.top - cropRect.top) + Math.min(0, imageRect.bottom - cropRect.bottom));
		invalidate();
		view.invalidate();
	}
}
