/*
 * Paints the circle with a BitmapShader instead of clipping, so the edge is anti-aliased, and the
 * shader's matrix is set again on each draw for the current bounds.
 */
package com.quadara.elnolin.android.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap cut to a circle that fills the shorter side of the bounds, less the padding; the
 * bitmap is scaled to cover the circle.
 */
public class CircleBitmapDrawable extends Drawable {
	private final Bitmap bitmap;
	private final int padding;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleBitmapDrawable(Bitmap bitmap, int padding) {
		this.bitmap = bitmap;
		this.padding = padding;
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// Bounds of 100×80 with padding 10 give a radius of 40 − 10 = 30; a padding of at least
		// half the shorter side draws nothing.
		float radius = Math.min(bounds.width(), bounds.height()) / 2f - padding;
		if (radius <= 0) {
			return;
		}
		// Fits the bitmap's shorter side to the diameter: a 200×300 bitmap with radius 30 scales
		// by 60/200 = 0.3 to 60×90.
		float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Centres the scaled bitmap on the bounds, so the circle shows its middle.
		matrix.postTranslate(bounds.exactCenterX() - bitmap.getWidth() * scale / 2f,
				bounds.exactCenterY() - bitmap.getHeight() * scale / 2f);
		paint.getShader().setLocalMatrix(matrix);
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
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
		// The area outside the circle stays transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
