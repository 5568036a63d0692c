package com.zeus.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Zeus ad service's SDK (an ad service is not rebuilt here): initialisation is
 * only logged.
 */
public class ZeusSDK {
    public static void initializeSdk(Context context, String appId) {
        Log.i("ZeusSDK", "initializeSdk " + appId);
    }
}
