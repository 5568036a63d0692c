/*
 * Runs device vibration requested from ActionScript as one pipe-separated string. An empty string
 * cancels, a single number vibrates once for that many milliseconds, and five numbers give a
 * repeat index followed by a four-entry wait/vibrate pattern. The Vibrator service is fetched on
 * first use and kept in a field.
 */
package com.gartetix.ane;

import android.app.Activity;
import android.os.Vibrator;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class VibratorHandle implements FREFunction {

	private Vibrator vibrator;
	private int time;
	private int firstDelay;
	private int firstDuration;
	private int secondDelay;
	private int secondDuration;

	  /*如果是单次震动的话 可传入一个参数
	  例如：1000，代表震动多少毫秒
	  多次震动最少要传入5个参数
	  例如3|100|200|200|300
	  第一个为重复起始下标（传给vibrate的repeat参数）
	  第二个为第一次震动间隔
	  第三个为第一次震动持续
	  第四个为第二次震动间隔
	  第五个为第二次震动持续
	*/
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		Activity mainActivity = context.getActivity();
		try {
			if (vibrator == null) {
				vibrator = (Vibrator) mainActivity.getSystemService(Activity.VIBRATOR_SERVICE);
			}
			if (args[0].getAsString().equals("")) {
				vibrator.cancel();
				return null;
			}
			
			// Example: "3|100|200|200|300" gives pattern {100,200,200,300} with repeat index 3, so
			// after one pass it keeps looping from the last entry until cancelled.
			String[] msg = args[0].getAsString().split("\\|");
			// Two to four fields fail when msg[n] is read, and non-numeric fields fail in
			// Integer.valueOf; both are only logged.
			if (msg.length == 1) {
				time = Integer.valueOf(msg[0].toString());
				vibrator.vibrate(time);
			}else {
				time = Integer.valueOf(msg[0].toString());
				firstDelay = Integer.valueOf(msg[1].toString());
				firstDuration = Integer.valueOf(msg[2].toString());
				secondDelay = Integer.valueOf(msg[3].toString());
				secondDuration = Integer.valueOf(msg[4].toString());
				
				long[] pattern = new long[]{firstDelay,firstDuration,secondDelay,secondDuration}; 
				vibrator.vibrate(pattern, time);
			}
			

		} catch (Exception e) {
			Log.i("com.gartetix.ane", e.getMessage());
		}
		return null;
	}

}
