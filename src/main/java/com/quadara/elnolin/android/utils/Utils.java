/*
 * Converts dp to pixels by the screen density: at density 1.5, dp2px(context, 11) gives
 * round(16.5) = 17.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;

public class Utils {
    public static float density(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** Rounded to the nearest pixel. */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * density(context));
    }
}
