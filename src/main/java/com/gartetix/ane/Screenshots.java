/*
 * Captures the activity's root view into a bitmap of the same size and writes it as a PNG,
 * creating any missing parent directories. Any exception on the way, such as a missing argument or
 * a view with zero width that makes createBitmap throw, becomes SCREENSHOT_ERROR instead of
 * propagating.
 */
package com.gartetix.ane;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Draws the activity's window into a PNG file at the path given as the first argument. Sends
 * SCREENSHOT_OK with the path, or SCREENSHOT_ERROR with the reason.
 */
public class Screenshots implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			String path = args[0].getAsString();
			Activity mainActivity = context.getActivity();
			View view = mainActivity.getWindow().getDecorView().getRootView();
			// ARGB_8888 takes 4 bytes per pixel, so a 1080 by 1920 view needs about 8 MB.
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			// The finally closes the file and frees the bitmap even when compress throws; PNG is
			// lossless, so the quality of 100 has no effect.
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
				bitmap.recycle();
			}
			// Sent only after the stream has closed, so the file is complete when ActionScript
			// hears of it.
			context.dispatchStatusEventAsync("SCREENSHOT_OK", path);
		} catch (Exception e) {
			Log.i("com.gartetix.ane", "screenshot failed: " + e);
			// String.valueOf turns a null message into the text "null".
			context.dispatchStatusEventAsync("SCREENSHOT_ERROR", String.valueOf(e.getMessage()));
		}
		return null;
	}
}
