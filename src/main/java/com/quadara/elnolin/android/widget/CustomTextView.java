/*
 * A TextView that gets a single rounded, solid-colour background when its XML sets both
 * showRounded and a normal colour; otherwise this class leaves its background untouched.
 */
package com.quadara.elnolin.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quadara.elnolin.android.sdk.R;

public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFontPatch(context, attrs);
        applyButtonBackground(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontPatch(context, attrs);
        applyButtonBackground(context, attrs);
    }

    /**
     * Created from code, the view gets no background from here.
     */
    public CustomTextView(Context context) {
        super(context);
        applyFontPatch(context, null);
    }

    private void applyFontPatch(Context context, AttributeSet attrs) {

    }

    private void applyButtonBackground(Context context, AttributeSet attrs) {
        int normal = 0;
        boolean rounded = false;
        Resources r = getResources();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customLinearLayout);
        // Only normalColor and showRounded are read from the shared customLinearLayout attributes;
        // the pressed and disabled ones are ignored.
        if (a != null && a.length() > 0) {
            normal = a.getColor(R.styleable.customLinearLayout_normalColor, 0);
            rounded = a.getBoolean(R.styleable.customLinearLayout_showRounded, false);
        }
        // Both are needed: a rounded flag without a colour, or a colour without rounding, sets
        // nothing.
        if (rounded && normal != 0) {
            float[] outerR;
            int r_px = r.getDimensionPixelSize(R.dimen.button_corner_radius);
            // Every corner gets the same x and y radius from button_corner_radius.
            outerR = new float[8];
            for (int i = 0; i <= 7; i++) {
                outerR[i] = r_px;
            }
            ShapeDrawable shapeDrawable = new ShapeDrawable();
            shapeDrawable.setShape(new RoundRectShape(outerR, null, null));
            shapeDrawable.getPaint().setColor(normal);
            // The shape carries the view's padding, so the text inset stays the same once the
            // shape becomes the background.
            shapeDrawable.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
            setBackground(shapeDrawable);
        }
        if (a != null) {
            a.recycle();
        }
    }
}
