/*
 * Sends analytics events with any number of key/value pairs after the event name, for plain events
 * and for events with an integer value.
 */
package com.pribevik.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;

//扩展类
public class UmengExtion implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] arg) {
		try {
			String data = arg[0].getAsString();
			String[] arr = data.split("\\|");
			String state = arr[0].toString();
			 if (state.equals("onEventCustom")) {
					HashMap<String, String> map_custom = new HashMap<String, String>();
					// Pairs start at index 2: "onEventCustom|evt|a|1|b|2" gives {a=1,b=2}; an odd
					// trailing field makes arr[i+1] out of range, which is caught, so no event is
					// sent.
					for(int i = 2 ; i < arr.length ; i+=2){
						map_custom.put(arr[i].toString(), arr[i+1].toString());
					}
                    UMGameAgent.onEvent(context.getActivity(), arr[1].toString(), map_custom);
			}
			 if (state.equals("onEventValueCustom")) {
				 Map<String, String> map_value_custom = new HashMap<String, String>();
					// Here index 2 holds the value, so pairs start at index 3.
					for(int i = 3 ; i < arr.length ; i+=2){
						map_value_custom.put(arr[i].toString(), arr[i+1].toString());
					}
				 MobclickAgent.onEventValue(context.getActivity(), arr[1].toString(), map_value_custom, Integer.valueOf(arr[2].toString()));
				 return null;
			 }
		} catch (Exception e) {
			return null;
		}
		return null;
	}

}
