/*
 * Stores and reads string settings in one private SharedPreferences file, using the public
 * constants here as keys. initDefaultConfig must run first, because it sets the static Context
 * that put and get both use. put writes a single key and commits it synchronously. get reads from
 * the same file and returns an empty string for a key that was never written.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class AppConfig
{

	private static final String TAG = AppConfig.class.getSimpleName();

	private static final String PREFERENCES_NAME = "gamesdkconfi";

	public static final String APPSFLYER_KEY = "appsflyer_key";

	public static final String APPSFLYER_CHANNEL = "appsflyer_channel";

	public static final String LANREVAN_ID = "lanrevan_id";

	public static final String LANREVAN_KEY = "lanrevan_key";

	public static final String GOOGLE_IAB_ID = "google_iab_id";

	public static final String FACEBOOK_APPLICATIONID = "com.facebook.sdk.applicationid";

	public static final String APPICON = "app_icon";


	public static final String APPNAME = "app_name";

	public static final String APP_TOKEN = "elnolin_app_token";

	public static final String ELNOLIN_AD_APPID = "elnolin_ad_appid";

	public static final String TIMESTAMP = "time_stamp";

	public static final String DATEEYE_KEY = "dateEye_key";

	/**
	 * Holds the Context given to initDefaultConfig and stays null until then, so calling put or
	 * get earlier throws a NullPointerException.
	 */
	public static Context mContex = null;

	public static void initDefaultConfig(Context ctx)
	{
		mContex = ctx;
		SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Commits an edit that has no changes, so no value is written here.
		editor.commit();

	}

	private static String getUid()
	{

		Random rand = new Random();
		// nextInt(10000) returns 0 to 9999, so the result lies between 10002389 and 10012388
		// inclusive.
		int ran = 10002389 + rand.nextInt(10000);

		return String.valueOf(ran);
	}

	public static void put(String key, String value)
	{
		SharedPreferences sp = mContex.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String get(String key)
	{
		return mContex.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, "");
	}
}
