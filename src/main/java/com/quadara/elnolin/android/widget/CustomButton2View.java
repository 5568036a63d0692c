/*
 * A TextView whose background is a state list of solid rectangles, optionally rounded, coloured
 * from the pressed, normal and disabled XML attributes. setBackgroundColor can later replace that
 * background with a single colour. The constructors that take attributes build the background
 * right after super, so the view's own padding is already known and is copied into each shape.
 */
package com.quadara.elnolin.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.TextView;

import com.quadara.elnolin.android.sdk.R;

public class CustomButton2View extends TextView {

	public CustomButton2View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFontPatch(context, attrs);
		applyButtonBackground(context, attrs);
	}

	public CustomButton2View(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFontPatch(context, attrs);
		applyButtonBackground(context, attrs);
	}

	/**
	 * Without attributes, no background is built.
	 */
	public CustomButton2View(Context context) {
		super(context);
	}

	private void applyFontPatch(Context context, AttributeSet attrs) {

	}

	private void applyButtonBackground(Context context, AttributeSet attrs) {
		int pressed = 0;
		int normal = 0;
		int disable = 0;
		boolean rounded = false;
		Resources r = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.customLinearLayout);
		// A value of 0 counts as unset, so fully transparent black cannot be chosen as a state
		// colour.
		if (a != null && a.length() > 0) {
			pressed = a.getColor(R.styleable.customLinearLayout_pressedColor,
					0);
			normal = a.getColor(R.styleable.customLinearLayout_normalColor, 0);
			disable = a.getColor(R.styleable.customLinearLayout_disabledColor,
					0);
			rounded = a.getBoolean(R.styleable.customLinearLayout_showRounded,
					false);
		}

		float[] outerR = null;
		if (rounded) {
			int r_px = r.getDimensionPixelSize(R.dimen.button_corner_radius);
			// Eight values give each of the four corners an x and a y radius, all equal here.
			outerR = new float[8];
			for (int i = 0; i <= 7; i++) {
				outerR[i] = r_px;
			}
		}
		StateListDrawable drawable = null;
		if (disable != 0) {
			ShapeDrawable shapeDrawableDis = new ShapeDrawable();
			if (rounded) {
				shapeDrawableDis.setShape(new RoundRectShape(outerR, null, null));
			} else {
				shapeDrawableDis.setShape(new RectShape());
			}
			shapeDrawableDis.getPaint().setColor(disable);
			// Each shape reports the view's padding, so installing it as the background keeps the
			// content padding the layout set.
			shapeDrawableDis.setPadding(getPaddingLeft(), getPaddingTop(),
					getPaddingRight(), getPaddingBottom());
			drawable = new StateListDrawable();
			// A StateListDrawable uses the first entry that matches, so the disabled entry goes
			// first, pressed next and the wildcard default last; a pressed, disabled view
			// therefore shows the disabled colour.
			drawable.addState(new int[] { -android.R.attr.state_enabled },
					shapeDrawableDis);
		}
		if (pressed != 0) {
			ShapeDrawable shapeDrawablePre = new ShapeDrawable();
			if (rounded) {
				shapeDrawablePre.setShape(new RoundRectShape(outerR, null, null));
			} else {
				shapeDrawablePre.setShape(new RectShape());
			}
			shapeDrawablePre.getPaint().setColor(pressed);
			shapeDrawablePre.setPadding(getPaddingLeft(), getPaddingTop(),
					getPaddingRight(), getPaddingBottom());
			if (drawable == null) {
				drawable = new StateListDrawable();
			}
			drawable.addState(new int[] { android.R.attr.state_pressed },
					shapeDrawablePre);
		}
		// A default entry is added whenever any state entry exists, even with normal unset; its
		// colour is then 0, so an enabled, unpressed view shows no colour.
		if (normal != 0 || drawable != null) {
			ShapeDrawable shapeDrawableNor = new ShapeDrawable();
			if (rounded) {
				shapeDrawableNor.setShape(new RoundRectShape(outerR, null, null));
			} else {
				shapeDrawableNor.setShape(new RectShape());
			}
			shapeDrawableNor.getPaint().setColor(normal);
			shapeDrawableNor.setPadding(getPaddingLeft(), getPaddingTop(),
					getPaddingRight(), getPaddingBottom());
			if (drawable == null) {
				drawable = new StateListDrawable();
			}
			drawable.addState(StateSet.WILD_CARD, shapeDrawableNor);
		}
		if (drawable != null) {
			// setBackground exists from API 16; older releases take setBackgroundDrawable.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				setBackground(drawable);
			} else {
				setBackgroundDrawable(drawable);
			}
		}
		if (a != null) {
			// The TypedArray is recycled only after all of its reads.
			a.recycle();
		}
	}
	
	/**
	 * colorId is a colour resource id, resolved through ContextCompat; the new single-state
	 * background replaces any pressed or disabled colours built from the attributes.
	 */
	public void setBackgroundColor(int colorId, boolean rounded) {
		float[] outerR = null;
		if (rounded) {
			int r_px = getResources().getDimensionPixelSize(R.dimen.button_corner_radius);
			outerR = new float[8];
			for (int i = 0; i <= 7; i++) {
				outerR[i] = r_px;
			}
		}
		ShapeDrawable dynNorDrawable = new ShapeDrawable();
		if (rounded) {
			dynNorDrawable.setShape(new RoundRectShape(outerR, null, null));
		} else {
			dynNorDrawable.setShape(new RectShape());
		}
		dynNorDrawable.getPaint().setColor(ContextCompat.getColor(getContext(), colorId));
		dynNorDrawable.setPadding(getPaddingLeft(), getPaddingTop(),
				getPaddingRight(), getPaddingBottom());
		StateListDrawable dynDrawable = new StateListDrawable();
		dynDrawable.addState(StateSet.WILD_CARD, dynNorDrawable);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(dynDrawable);
		} else {
			setBackgroundDrawable(dynDrawable);
		}
	}
}
