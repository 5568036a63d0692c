package com.quadara.elnolin.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

/**
 * Backgrounds of the SDK's buttons, made in code from colour and dimension resources. A "half
 * circle" drawable has fully rounded ends (a pill).
 */
public class DrawableColorUtil {
    private static DrawableColorUtil sInstance;
    private final Context mContext;

    private DrawableColorUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DrawableColorUtil getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new DrawableColorUtil(context);
        }
        return sInstance;
    }

    private int color(int colorRes) {
        return ContextCompat.getColor(mContext, colorRes);
    }

    private int px(int dimenRes) {
        return mContext.getResources().getDimensionPixelSize(dimenRes);
    }

    /** A filled pill. */
    public Drawable getHalfCircleDrawable(int colorRes) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color(colorRes));
        d.setCornerRadius(10000f);
        return d;
    }

    /** A pill outline of the colour and stroke width, filled with fillColor (0 for none). */
    public Drawable getHalfCircleDrawable(int colorRes, int strokeDimenRes, int fillColor) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(fillColor);
        d.setStroke(px(strokeDimenRes), color(colorRes));
        d.setCornerRadius(10000f);
        return d;
    }

    /** Like the pill outline, inset by half the stroke so the whole stroke shows. */
    public Drawable getHalfCircleDrawableOffset(int colorRes, int strokeDimenRes, int fillColor) {
        Drawable d = getHalfCircleDrawable(colorRes, strokeDimenRes, fillColor);
        int inset = px(strokeDimenRes) / 2;
        return new android.graphics.drawable.InsetDrawable(d, inset);
    }

    public Drawable getRoundColorDrawable(int colorRes, int radiusDimenRes) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color(colorRes));
        d.setCornerRadius(px(radiusDimenRes));
        return d;
    }

    public Drawable getHollowRoundColorDrawable(int colorRes, int strokeDimenRes, int radiusDimenRes, int fillColor) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(fillColor);
        d.setStroke(px(strokeDimenRes), color(colorRes));
        d.setCornerRadius(px(radiusDimenRes));
        return d;
    }

    /** Shows pressed while the view is pressed and normal otherwise. */
    public Drawable getClickableDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed}, pressed);
        d.addState(new int[]{}, normal);
        return d;
    }
}
