package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

/**
 * Stand-in for Umeng push's agent (not served). There is no Umeng push server here: enable
 * registers this device with a new random id, and {@link #deliver} hands a custom message to the
 * registered message handler as the push channel would.
 */
public class PushAgent {
    private static PushAgent sInstance;
    private Context mContext;
    private UmengMessageHandler mMessageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler mClickHandler;

    /** One agent for the process; it works with the application of the latest caller. */
    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    public void setDebugMode(boolean debug) {
        Log.i("PushAgent", "debug mode " + debug);
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }

    public void enable() {
        if (!isRegistered()) {
            mContext.getSharedPreferences(UmengRegistrar.PREFS, Context.MODE_PRIVATE).edit()
                    .putString(UmengRegistrar.KEY_REGISTRATION_ID, UUID.randomUUID().toString()).commit();
        }
    }

    public void onAppStart() {
        Log.i("PushAgent", "app start");
    }

    public boolean isRegistered() {
        return UmengRegistrar.getRegistrationId(mContext) != null;
    }

    public void deliver(UMessage msg) {
        mMessageHandler.dealWithCustomMessage(mContext, msg);
    }
}
