/*
 * Starts push and game analytics for an AIR context, then sends the push registration id back as a
 * "Token" status event once registration completes. Also builds a JSON string of the MAC address
 * and a device id.
 */
package com.pribevik.ane.func;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.adobe.fre.FREContext;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import org.json.JSONObject;

//初始化友盟属性
public class UmengMassage {
	public static UmengMassage instance;
	private PushAgent mPushAgent;

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static UmengMassage getintance() {
		if (null == instance) {
			instance = new UmengMassage();
		}
		return instance;
	}

	public void umengInit(final FREContext context, Boolean isTrueTime) {
		 // ANDROID_ID goes to ActionScript as a "device_id" event before any push setup.
		 String device_id = Settings.Secure.getString(context
		 .getActivity().getContentResolver(),
		 Settings.Secure.ANDROID_ID);
		 context.dispatchStatusEventAsync("device_id", device_id);
		
		mPushAgent = PushAgent.getInstance(context.getActivity());
		mPushAgent.enable();
		 mPushAgent.onAppStart();
		
		UMGameAgent.init(context.getActivity());// 统计
		UMGameAgent.setTraceSleepTime(isTrueTime);

		// 每300毫秒检查一次推送注册状态，注册成功后发送Token
		final Handler handler = new Handler();
		// new Handler() binds to the calling thread's Looper, so each check runs on that thread;
		// there is no retry limit.
		Runnable update = new Runnable() {
			@Override
			public void run() {
				if (mPushAgent.isRegistered()) {
					updateStatus(context);
				} else {
					handler.postDelayed(this, 300);
				}
			}
		};
		handler.postDelayed(update, 300);
	}

	private void updateStatus(FREContext contex) {
		if (mPushAgent.isRegistered()) {
			contex.dispatchStatusEventAsync("Token", UmengRegistrar.getRegistrationId(contex.getActivity()));
		}
	}
	/**
	 * Picks the telephony device id, falls back to the Wi-Fi MAC when that is empty, then to
	 * ANDROID_ID; e.g. an empty id and MAC "m" give {"mac":"m","device_id":"m"}. Any exception is
	 * logged and null returned.
	 */
	public static String getDeviceInfo(Context context,FREContext contex) {
		try {
           JSONObject json = new JSONObject();
           TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);
            if( TextUtils.isEmpty(device_id) ){
                device_id = mac;
            }
            if( TextUtils.isEmpty(device_id) ){
                device_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
	}
}
