/*
 * Starts or stops delivery of one Android sensor's readings to ActionScript. call reads a sensor
 * type and a rate. A positive type registers this object as listener if the device lists that
 * type, or sends a SUPPORT_NO event carrying the type; a zero or negative type unregisters it.
 * onSensorChanged then sends matching readings as SENSOR_OK events, and because the type field is
 * shared between the two methods, the latest call decides which readings pass.
 */
package com.gartetix.ane;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.List;

public class SensorRegis implements FREFunction, SensorEventListener {

	
	private SensorManager sensorManager;
	private boolean isSupport;
	/**
	 * Last requested sensor type; 0 until call has run.
	 */
	private int type = 0;
	/**
	 * Passed to registerListener as its sampling-period argument.
	 */
	private int rateUs = 0 ; 
	

	@Override
	public  FREObject call(FREContext context, FREObject[] args) {
		
		Activity mainActivity = context.getActivity();
		try {
			type =  args[0].getAsInt();			// sensor type
			rateUs = args[1].getAsInt();
			
			Log.i("com.gartetix.ane", "type="+type+"_rateUs="+rateUs);
			
			// Fetched on the first call and reused by later ones.
			if (sensorManager == null) {
				sensorManager = (SensorManager) mainActivity.getSystemService(Context.SENSOR_SERVICE);
			}
			
			
			if (type > 0) {			//start to regist

				List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
				// Reset before the scan so a type supported on an earlier call does not carry
				// over.
				isSupport = false;
				for (Sensor sensor : sensors) {
					Log.i("输出当前传感器的类型=", sensor.getType()+"");
					if (type == sensor.getType()) {
						isSupport = true;
					}
					
				}
				
				if (isSupport) {
					sensorManager.registerListener(this, sensorManager .getDefaultSensor(type), rateUs);
				}else{
					// This sensor is not supported
					BaiduExtension.dispatchStatusEventAsync("SUPPORT_NO", type+"");
				}
					
			}else{
				sensorManager.unregisterListener(this);
			}
			
			
		} catch (Exception e) {
			// Missing or unreadable arguments end here and are only logged; call returns null
			// either way.
			Log.i("com.gartetix.ane", "异常=" + e.getMessage()+"==="+e.getLocalizedMessage());
		}
		return null;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		
		if (sensorType == type) {
			try {
				// Message format is type|x|y|z, e.g. "1|0.1|9.8|0.3"; a reading with fewer than
				// three values throws and is reported as SENSOR_ERROR instead.
				Log.i("com.gartetix.ane", ""+type+"|"+values[0]+"|"+values[1]+"|"+values[2]);
				BaiduExtension.dispatchStatusEventAsync("SENSOR_OK", ""+type+"|"+values[0]+"|"+values[1]+"|"+values[2]);
			} catch (Exception e) {
				BaiduExtension.dispatchStatusEventAsync("SENSOR_ERROR", type+"");
			}
		}
		
		
	}
	
	private static SensorRegis instance;
	public SensorRegis() {
		
	}
	/**
	 * Lazily creates one shared instance; the check and assignment are not synchronized.
	 */
	public static SensorRegis getintance() {
		if (instance == null) {
			instance = new SensorRegis();
		}
		return instance;
	}

}
