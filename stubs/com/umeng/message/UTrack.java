package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for Umeng push's click statistics (not served): no Umeng server here, so a tracked
 * click is only logged.
 */
public class UTrack {
    private static UTrack sInstance;

    public static synchronized UTrack getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UTrack();
        }
        return sInstance;
    }

    public void trackMsgClick(UMessage msg) {
        Log.i("UTrack", "message click: " + msg.custom);
    }
}
