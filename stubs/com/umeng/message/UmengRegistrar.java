package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for Umeng push's registrar (not served): the registration id that PushAgent.enable
 * stored on this device, or null before that.
 */
public class UmengRegistrar {
    static final String PREFS = "umeng_push";
    static final String KEY_REGISTRATION_ID = "registration_id";

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, null);
    }
}
