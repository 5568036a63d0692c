/*
 * Supplies the native-extension context for an AIR app. It maps four ActionScript-callable names
 * to their FREFunction handlers and forwards Android activity lifecycle changes to ActionScript as
 * "ActivityState" status events through BaiduExtension. The constructor registers this object with
 * the AIR activity wrapper for activity results and state changes, and dispose removes both
 * registrations, so the context keeps receiving callbacks until it is disposed.
 */
package com.gartetix.ane;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.LifeCycle;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class BaiduContext extends FREContext implements
		LifeCycle {

	private AndroidActivityWrapper activityWrapper;
	public BaiduContext() {
	    activityWrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
	    activityWrapper.addActivityResultListener(this);
	    activityWrapper.addActivityStateChangeListner(this);
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Each call builds new handler objects, and SensorRegis and VibratorHandle keep fields
		// between calls, so that state belongs to the instances created here.
		Map<String,FREFunction> functionMap = new HashMap<String,FREFunction>();

		functionMap.put("sensor", new SensorRegis());
		functionMap.put("vibrator",new VibratorHandle());
		functionMap.put("screenshots",new Screenshots());
		functionMap.put("share",new Share());

		
		return functionMap;
	}

	/**
	 * Undoes both listener registrations made in the constructor.
	 */
	@Override
	public void dispose() {
	    if(activityWrapper != null)
	        activityWrapper.removeActivityResultListener(this);
	    activityWrapper.removeActivityStateChangeListner(this);
	}

	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Activity results are only logged and are not forwarded to ActionScript.
		Log.i("com.gartetix.ane", "onActivityResult");
	}

	@Override
	public void onActivityStateChanged(AndroidActivityWrapper.ActivityState state) {
	    // Each listed state is logged and sent with "ActivityState" and the callback name, e.g.
	    // PAUSED sends "onPause"; any other state reaches default and is ignored.
	    switch(state){
	    case STARTED:
	    	Log.i("com.ane", "onStart");
	    	BaiduExtension.dispatchStatusEventAsync("ActivityState", "onStart");
	        break;
	    case RESTARTED:
	    	Log.i("com.ane", "onRestart");
	    	BaiduExtension.dispatchStatusEventAsync("ActivityState", "onRestart");
	        break;
	    case RESUMED:
	    	Log.i("com.ane", "onResume");
	    	BaiduExtension.dispatchStatusEventAsync("ActivityState", "onResume");
	        break;
	    case PAUSED:
	    	Log.i("com.ane", "onPause");
	    	BaiduExtension.dispatchStatusEventAsync("ActivityState", "onPause");
	        break;
	    case STOPPED:
	    	Log.i("com.ane", "onStop");
	    	BaiduExtension.dispatchStatusEventAsync("ActivityState", "onStop");
	        break;

	    case DESTROYED:
	    	Log.i("com.ane", "onDestory");
	    	BaiduExtension.dispatchStatusEventAsync("ActivityState", "onDestory");
	        break;
	    default:
	        break;
	    }		
	}

	@Override
	public void onConfigurationChanged(Configuration arg0) {
		
	}

}
