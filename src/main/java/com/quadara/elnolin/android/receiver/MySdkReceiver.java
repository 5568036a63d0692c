package com.quadara.elnolin.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.quadara.elnolin.android.database.SharedPref;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Forwards every broadcast to Adjust, then stores the URL-decoded install referrer under
 * "X-abn-referrer".
 */
public class MySdkReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// forward the intent to the Adjust referrer receiver
		new AdjustReferrerReceiver().onReceive(context, intent);

		// read referrer string from the intent
		String rawReferrerString = intent.getStringExtra("referrer");
		Log.i("elnolinSdk", "rawReferrer: " + rawReferrerString);
		if (rawReferrerString != null) {
			// "malformed" is stored if UTF-8 decoding throws, as for a broken percent escape.
			String referrer = "malformed";
			try {
				referrer = URLDecoder.decode(rawReferrerString, "UTF-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				// nothing to do
			}
			Log.i("elnolinSdk", "referrer: " + referrer);
			SharedPref.write("X-abn-referrer", referrer,context);

		}
	}
}
