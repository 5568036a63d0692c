/*
 * A LinearLayout that builds its background from the customLinearLayout attributes: solid
 * rectangles, optionally rounded, for the disabled, pressed and default states. setBackgroundColor
 * can later replace that background with a single colour resource.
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
import android.widget.LinearLayout;

import com.quadara.elnolin.android.sdk.R;

public class CustomLinearLayout extends LinearLayout {

	public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyButtonBackground(context, attrs);
	}

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyButtonBackground(context, attrs);
	}

	/**
	 * Built without attributes, this layout gets no background from here.
	 */
	public CustomLinearLayout(Context context) {
		super(context);
	}

	private void applyButtonBackground(Context context, AttributeSet attrs) {
		int pressed = 0;
		int normal = 0;
		int disable = 0;
		boolean rounded = false;
		Resources r = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.customLinearLayout);
		// A colour of 0 counts as unset; when every colour is unset, no background is installed.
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
			// One x and one y radius for each of the four corners, all taken from
			// button_corner_radius.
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
			// The shape reports the layout's own padding, so setting it as the background does not
			// move the children.
			shapeDrawableDis.setPadding(getPaddingLeft(), getPaddingTop(),
					getPaddingRight(), getPaddingBottom());
			drawable = new StateListDrawable();
			// Entries match in the order they are added, so disabled wins over pressed, and the
			// wildcard, added last, acts as the fallback.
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
		// Unlike in CustomButton2View, the default entry is added only when normal is set, so with
		// only a pressed colour given, an enabled, unpressed layout draws no background.
		if (normal != 0) {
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
			// setBackground needs API 16; earlier versions use setBackgroundDrawable.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				setBackground(drawable);
			} else {
				setBackgroundDrawable(drawable);
			}
		}
		if (a != null) {
			// Recycled only after every attribute has been read.
			a.recycle();
		}
	}
	
	/**
	 * Resolves colorId as a colour resource and installs a single wildcard state, which drops any
	 * pressed or disabled colours from the attributes.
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
