/*
 * Sets up the app process: it opens the "switch" preferences that hold notification on/off flags,
 * syncs the feedback agent and installs two push handlers. A custom push message has its JSON
 * payload parsed, is checked against the on/off flag for its sendType if there is one, and is
 * posted as a system notification. A notification click with a custom action shows the payload as
 * a toast. UmengNoAndOff writes those flags through the static editor created here.
 */
package com.pribevik.ane.func;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends fly.fish.asdk.MyApplication {

	private SharedPreferences sharedPreferences;
	public static SharedPreferences.Editor editor;
	private PushAgent mPushAgent;
	public static Boolean isLunchAndDinner=true;
	public static Boolean isSeries=true;
	public static Boolean isNew=true;
	@Override
	public void onCreate() {
		super.onCreate();
		sharedPreferences = getSharedPreferences("switch", MODE_PRIVATE);// 存储通知开关
		// The editor is public and static so UmengNoAndOff can write the same "switch" preferences
		// the message handler below reads; it is only set once onCreate has run.
		editor = sharedPreferences.edit();

		FeedbackAgent fb = new FeedbackAgent(this);
		fb.sync();

		// enable and onAppStart are called later, by UmengMassage.umengInit.
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(false);
		
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			/**
			 * 自定义消息的回调方法，在主线程中处理
			 * */
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// 自定义消息的点击统计
						UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
						// 对自定义消息的解析
						String text=null;
						String title=null;
						// Stays 0 if the JSON lacks "sendType". No case matches 0, so the message
						// is still shown. One that cannot be parsed or lacks text or title is not.
						int sendType=0;
						try {
							// msg.custom is expected as a JSON object like
							// {"title":"T","text":"X","sendType":6}.
							JSONObject custom=new JSONObject(msg.custom);
							text=custom.getString("text");
							title=custom.getString("title");
							sendType=custom.getInt("sendType");
						} catch (JSONException e) {
							e.printStackTrace();
							if (title == null)
								return;
						}
						// Rereads the "switch" file so switches committed by UmengNoAndOff since
						// startup are seen; a key never written counts as on because each lookup
						// defaults to true.
						sharedPreferences = getSharedPreferences("switch", MODE_PRIVATE);
						// Each case drops the message when its switch is off; sendType 4 and any
						// number without a case fall through and are always shown. With the
						// example above, sendType 6 checks custom1.
						switch(sendType){
						case  1:
							if(!sharedPreferences.getBoolean("isLunchAndDinner", true))
								return;
							break;
						case 2:
							if(!sharedPreferences.getBoolean("isNew", true))
								return;
							break;
						case 3:
							if(!sharedPreferences.getBoolean("isSeries", true))
								return;
							break;
						case 5:
							if(!sharedPreferences.getBoolean("isUinonBattle", true))
								return;
							break;
						case 6:
							if(!sharedPreferences.getBoolean("custom1", true))
								return;
							break;
						case 7:
							if(!sharedPreferences.getBoolean("custom2", true))
								return;
							break;
						case 8:
							if(!sharedPreferences.getBoolean("custom3", true))
								return;
							break;
						case 9:
							if(!sharedPreferences.getBoolean("custom4", true))
								return;
							break;
						case 10:
							if(!sharedPreferences.getBoolean("custom5", true))
								return;
							break;
						case 11:
							if(!sharedPreferences.getBoolean("custom6", true))
								return;
							break;
						case 12:
							if(!sharedPreferences.getBoolean("custom7", true))
								return;
							break;
						case 13:
							if(!sharedPreferences.getBoolean("custom8", true))
								return;
							break;
						case 14:
							if(!sharedPreferences.getBoolean("custom9", true))
								return;
							break;
						case 15:
							if(!sharedPreferences.getBoolean("custom10", true))
								return;
							break;
						case 16:
							if(!sharedPreferences.getBoolean("custom11", true))
								return;
							break;
						case 17:
							if(!sharedPreferences.getBoolean("custom12", true))
								return;
							break;
						case 18:
							if(!sharedPreferences.getBoolean("custom13", true))
								return;
							break;
						}
						//获取时间
						long when=java.lang.System.currentTimeMillis();
						//设置icon
						int icon=context.getApplicationInfo().icon;
						// The ticker text joins title and text with a colon, e.g. "T:X".
						Notification notification=new Notification(icon, title+":"+text, when);
						// Tapping opens the app's own launch activity; FLAG_ACTIVITY_NEW_TASK is
						// needed because the context here need not be an activity.
						Intent noticationIntent =context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()); 
						noticationIntent.addFlags(Intent. FLAG_ACTIVITY_NEW_TASK) ; 
						PendingIntent pIntent=PendingIntent.getActivity(context, 0, noticationIntent, 0);
						notification.contentIntent=pIntent;
						notification.setLatestEventInfo(context, title, text, pIntent );
						notification.flags |= Notification.FLAG_AUTO_CANCEL; // 通知被点击后自动取消
						notification.defaults |= Notification.DEFAULT_VIBRATE;//默认通知方式
						notification.defaults |= Notification.DEFAULT_SOUND;//默认通知方式
						NotificationManager mNotificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						// sendType is the notification id, so a new message of the same type
						// replaces the one still shown, while different types stack.
						mNotificationManager.notify(sendType, notification);
					}
				});
			}
		};
		mPushAgent.setMessageHandler(messageHandler);

		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){ 
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				// Custom notification actions just show the raw payload as a long toast.
				Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
	}
}
