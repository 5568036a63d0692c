/*
 * Draws a circle centred in the drawable's bounds and sized to the shorter side: either a filled
 * disc or, with a positive padding, a ring of that stroke width with an optional filled inner
 * disc.
 */
package com.quadara.elnolin.android.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CircleColorDrawable extends Drawable {
	private int outsideColor;
	private int insideColor;
	protected float radius;
	protected Paint paint;
	private int padding;

	/**
	 * Single-colour form: padding stays 0, so draw always takes the plain filled-disc branch.
	 */
	public CircleColorDrawable(int c) {
		super();
		outsideColor = c;
		paint = new Paint();
	}

	public CircleColorDrawable(int outsideColor, int padding, int insideColor) {
		super();
		this.insideColor = insideColor;
		this.outsideColor = outsideColor;
		this.padding = padding;
		paint = new Paint();
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		paint.setAntiAlias(true);
		paint.setColor(outsideColor);
		float radius = 0;
		// The radius is half the shorter side, so bounds of 100x60 give 30 and the circle fits the
		// height.
		if (bounds.width() < bounds.height()) {
			radius = bounds.width() / 2f;
		} else {
			radius = bounds.height() / 2f;
		}
		if (padding > 0) {
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(padding);
			// A stroke is centred on its path, so drawing at the radius minus half the padding
			// keeps the ring's outer edge near the edge of the bounds.
			canvas.drawCircle(bounds.width() / 2f, bounds.height() / 2f, radius - padding / 2, paint);
			if (insideColor != Color.TRANSPARENT) {
				paint.setStyle(Style.FILL);
				paint.setColor(insideColor);
				// The fill reaches the ring's inner edge at radius minus padding, and it is
				// skipped when insideColor is transparent.
				canvas.drawCircle(bounds.width() / 2f, bounds.height() / 2f, radius - padding, paint);
			}
		} else {
			paint.setColor(outsideColor);
			canvas.drawCircle(bounds.width() / 2f, bounds.height() / 2f, radius, paint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

}
