/*
 * Sets one notification switch from ActionScript. The argument "type|state" selects a key in the
 * "switch" preferences; state 0 stores false and any other number true. MyApplication reads the
 * same keys by a message's sendType, so type n here controls messages with sendType n. Type 4
 * instead schedules a restart of the current activity when state is 0.
 */
package com.pribevik.ane.func;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

//通知开关
public class UmengNoAndOff implements FREFunction {

	@SuppressLint("CommitPrefEdits")
	@Override
	public FREObject call(FREContext context, FREObject[] arg) {
		try {
			String str = arg[0].getAsString();
			String[] arr = str.split("\\|");
			// Both fields go through Integer.valueOf: "2|1" sets isNew on, while a missing or
			// non-numeric field throws, is caught, and nothing is committed.
			int type = Integer.valueOf(arr[0].toString());
			int state = Integer.valueOf(arr[1].toString());
			// A type without a case changes nothing, yet the commit below still runs.
			switch (type) {
			case 1:
				// Example: "1|0" stores isLunchAndDinner=false, so sendType 1 messages are no
				// longer posted.
				if (state == 0) {//关闭午餐时段通告
					MyApplication.editor.putBoolean("isLunchAndDinner", false);
				} else {//打开午餐时段通告
					MyApplication.editor.putBoolean("isLunchAndDinner", true);
				}
				break;
			case 2:
				if (state == 0) {//关闭新兵UP提醒
					MyApplication.editor.putBoolean("isNew", false);
				} else {//打开新兵UP提醒
					MyApplication.editor.putBoolean("isNew", true);
				}
				break;
			case 3:
				if (state == 0) {//关闭连斩播报
					MyApplication.editor.putBoolean("isSeries", false);
				} else {//打开连斩播报
					MyApplication.editor.putBoolean("isSeries", true);
				}
				break;
			case 4:
				// Builds a one-shot PendingIntent for the activity's own class and sets an RTC
				// alarm to fire it; the running activity is not finished here, and any nonzero
				// state does nothing.
				if(state==0){
					// 500毫秒后重新启动当前Activity
					Activity activity = context.getActivity();
					Intent intent = new Intent(activity, activity.getClass());
			        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_ONE_SHOT);
			        // "alarm" is the value of Context.ALARM_SERVICE.
			        AlarmManager alarmManager = (AlarmManager)activity.getSystemService("alarm");
			        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 500L, pendingIntent);
				}
				break;
			case 5:
				if (state == 0) {//关闭团战播报
					MyApplication.editor.putBoolean("isUinonBattle", false);
				} else {//打开团战播报
					MyApplication.editor.putBoolean("isUinonBattle", true);
				}
				break;
			// Types 6 to 18 map in order to custom1 to custom13, e.g. "6|0" turns off custom1 and
			// silences sendType 6.
			case 6:
				if (state == 0) {//关闭个人站内信推送
					MyApplication.editor.putBoolean("custom1", false);
				} else {//打开个人站内信推送
					MyApplication.editor.putBoolean("custom1", true);
				}
				break;
			case 7:
				if (state == 0) {//关闭系统公告推送
					MyApplication.editor.putBoolean("custom2", false);
				} else {//打开系统公告推送
					MyApplication.editor.putBoolean("custom2", true);
				}
				break;
			case 8:
				if (state == 0) {//VIP.关闭及给VIP推送
					MyApplication.editor.putBoolean("custom3", false);
				} else {//VIP.打开及给VIP推送
					MyApplication.editor.putBoolean("custom3", true);
				}
				break;
			case 9:
				if (state == 0) {//联盟.关闭联盟开启战的通知
					MyApplication.editor.putBoolean("custom4", false);
				} else {//联盟.打开联盟开启战的通知
					MyApplication.editor.putBoolean("custom4", true);
				}
				break;
			case 10:
				if (state == 0) {//联盟.关闭各分类社团及个人状态的通知
					MyApplication.editor.putBoolean("custom5", false);
				} else {//联盟.打开各分类社团及个人状态的通知
					MyApplication.editor.putBoolean("custom5", true);
				}
				break;
			case 11:
				if (state == 0) {//联盟.关闭各联盟职位通知，加入队员离开队员等
					MyApplication.editor.putBoolean("custom6", false);
				} else {//联盟.打开各联盟职位通知，加入队员离开队员等
					MyApplication.editor.putBoolean("custom6", true);
				}
				break;
			case 12:
				if (state == 0) {//联盟.关闭联盟AI挑战通知
					MyApplication.editor.putBoolean("custom7", false);
				} else {//联盟.打开联盟AI挑战通知
					MyApplication.editor.putBoolean("custom7", true);
				}
				break;
			case 13:
				if (state == 0) {//兵籍档案通知
					MyApplication.editor.putBoolean("custom8", false);
				} else {//兵籍档案通知
					MyApplication.editor.putBoolean("custom8", true);
				}
				break;
			case 14:
				if (state == 0) {//将龄通知
					MyApplication.editor.putBoolean("custom9", false);
				} else {//将龄通知
					MyApplication.editor.putBoolean("custom9", true);
				}
				break;
			case 15:
				if (state == 0) {//技能武将通知
					MyApplication.editor.putBoolean("custom10", false);
				} else {//技能武将通知
					MyApplication.editor.putBoolean("custom10", true);
				}
				break;
			case 16:
				if (state == 0) {//皇军通知
					MyApplication.editor.putBoolean("custom11", false);
				} else {//皇军通知
					MyApplication.editor.putBoolean("custom11", true);
				}
				break;
			case 17:
				if (state == 0) {//武将通知
					MyApplication.editor.putBoolean("custom12", false);
				} else {//武将通知
					MyApplication.editor.putBoolean("custom12", true);
				}
				break;
			case 18:
				if (state == 0) {//技能武将通知2
					MyApplication.editor.putBoolean("custom13", false);
				} else {//技能武将通知2
					MyApplication.editor.putBoolean("custom13", true);
				}
				break;
			}
			// Writes the edits synchronously to the same file MyApplication rereads per message;
			// if the static editor was never set, the NullPointerException from its first use is
			// caught and null returned.
			MyApplication.editor.commit();
		} catch (Exception e) {
			return null;
		}
		return null;
	}

}
