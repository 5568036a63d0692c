/*
 * Opens an Android plain-text share whose subject and body come from the two ActionScript
 * arguments. The intent is resolved against installed activities; when the first match's activity
 * name starts with a set package prefix, the intent is pinned to that component, otherwise the
 * system chooses the handler.
 */
package com.gartetix.ane;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.Iterator;
import java.util.List;

public class Share implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		String title = null;
		String msg = null;

		// If arguments are missing or unreadable the exception is swallowed, leaving title or msg
		// null, and the share still starts.
		try {
			title = args[0].getAsString();
			msg = args[1].getAsString();
		}catch (Exception e) {
		}

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PackageManager pm = context.getActivity().getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
		// Only the first resolved activity is checked for the Facebook app
		Iterator<ResolveInfo> iterator = activityList.iterator();
		if (iterator.hasNext()) {
			final ResolveInfo app = iterator.next();
			if ((app.activityInfo.name).startsWith("com.facebook.katana")) {
				final ActivityInfo activity = app.activityInfo;
				final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
				shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				// setFlags replaces the earlier flags, so NEW_TASK is included again.
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				shareIntent.setComponent(name);
			}
		}
		// Runs on both paths; if no activity handles the intent, startActivity throws
		// ActivityNotFoundException out of call.
		context.getActivity().startActivity(shareIntent);
		return null;
	}
}
