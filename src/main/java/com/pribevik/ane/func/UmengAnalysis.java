/*
 * Routes one game-analytics call per invocation from a single pipe-separated string: the first
 * field names the action and the rest are its arguments, read by position and converted to ints or
 * doubles as each agent call needs. Both return paths give null, and a missing field or bad number
 * throws while the arguments are being built, so it is caught before that branch's agent call
 * runs.
 */
package com.pribevik.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengAnalysis implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] arg) {
		try {
			String data = arg[0].getAsString();
			// The bar is escaped because split takes a regex; "onEvent|level_up" gives
			// ["onEvent","level_up"].
			String[] arr = data.split("\\|");
			String state = arr[0].toString();
			if (state.equals("onActive")) {
					/*** 友盟统计代码 ****/
	                //统计时长
					UMGameAgent.onResume(context.getActivity());
			}
			// The checks are separate ifs, but the state equals at most one name, so at most one
			// branch runs; an unknown name does nothing.
			if (state.equals("onDeActive")) {
					/*** 友盟统计代码 ****/
					UMGameAgent.onPause(context.getActivity());
			} 
			if (state.equals("onEvent")) {
					/*** 友盟统计代码 ****/
					UMGameAgent.onEvent(context.getActivity(), arr[1].toString());
			} 
			// Takes exactly two key/value pairs: "onEventMap|evt|k1|v1|k2|v2" gives {k1=v1,k2=v2};
			// fewer fields throw and are caught, extra ones are ignored.
			if(state.equals("onEventMap")){
				HashMap<String, String> map=new HashMap<String, String>();
				map.put(arr[2].toString(),arr[3].toString());
				map.put(arr[4].toString(),arr[5].toString());
				UMGameAgent.onEvent(context.getActivity(), arr[1].toString(), map);
			}
			// Field 2 is the integer value and fields 3 to 6 the two pairs, e.g.
			// "onEventValue|evt|42|a|1|b|2".
			if(state.equals("onEventValue")){
				Map<String, String> map_value = new HashMap<String, String>();
				map_value.put(arr[3].toString(), arr[4].toString());
				map_value.put(arr[5].toString(), arr[6].toString());
				MobclickAgent.onEventValue(context.getActivity(), arr[1].toString(), map_value, Integer.valueOf(arr[2].toString()));
			}
			if(state.equals("payDiamond")){
				// Numeric fields use Integer.valueOf and Double.valueOf, so "3.0" in an int
				// position throws and is caught.
				UMGameAgent.pay(Double.valueOf(arr[1].toString()), Double.valueOf(arr[2].toString()), Integer.valueOf(arr[3].toString()));
			}
			if(state.equals("payProp")){
				UMGameAgent.pay(Double.valueOf(arr[1].toString()), arr[2].toString(), Integer.valueOf(arr[3].toString()),Double.valueOf(arr[4].toString()), Integer.valueOf(arr[5].toString()));
			}
			if(state.equals("userId")){
				UMGameAgent.onProfileSignIn(arr[1].toString());
				UmengMassage.getDeviceInfo(context.getActivity(), context);
			}
			if(state.equals("exit")){
				UMGameAgent.onProfileSignOff();
			}
			if(state.equals("startLevel")){
				UMGameAgent.startLevel(arr[1].toString());
			}
			if(state.equals("failLevel")){
				UMGameAgent.failLevel(arr[1].toString());
			}
			if(state.equals("finishLevel")){
				UMGameAgent.finishLevel(arr[1].toString());
			}
			if(state.equals("buy")){
				UMGameAgent.buy(arr[1].toString(), Integer.valueOf(arr[2].toString()),Double.valueOf(arr[3].toString()));
			}
			if(state.equals("use")){
				UMGameAgent.use(arr[1].toString(), Integer.valueOf(arr[2].toString()),Double.valueOf(arr[3].toString()));
			}
			if(state.equals("bonusMoney")){
				UMGameAgent.bonus(Double.valueOf(arr[1].toString()), Integer.valueOf(arr[2].toString()));
			}
			if(state.equals("bonusProp")){
				UMGameAgent.bonus(arr[1].toString(), Integer.valueOf(arr[2].toString()),Double.valueOf(arr[3].toString()), Integer.valueOf(arr[4].toString()));
			}
			if(state.equals("setPlayerLevel")){
				UMGameAgent.setPlayerLevel(Integer.valueOf(arr[1].toString()));
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
}
