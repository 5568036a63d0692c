/*
 * Small UI helpers: a short toast from a string resource, the pixel size of the default display,
 * and a device check that lets the birth-date picker choose its theme.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;
import android.widget.Toast;

public class Tools {
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Samsung's Android 5.0 date picker crashes in the Material theme, so the birth-date picker
     * uses a Holo theme there.
     */
    public static boolean isBrokenSamsungDevice() {
        // The manufacturer is matched in any case, and the check covers API levels 21 and 22, both
        // ends included.
        return "samsung".equalsIgnoreCase(android.os.Build.MANUFACTURER)
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1;
    }
}
