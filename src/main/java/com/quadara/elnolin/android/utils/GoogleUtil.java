/*
 * A single shared instance checks for the billing service by its intent action and package.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Tells whether Google Play's billing service is on this device.
 */
public class GoogleUtil {
    private static final GoogleUtil INSTANCE = new GoogleUtil();

    public static GoogleUtil getInstance() {
        return INSTANCE;
    }

    public boolean isServiceAvailable(Context context) {
        Intent intent = new Intent(com.quadara.elnolin.android.utils.inapp.IabHelper.BILLING_SERVICE_ACTION)
                .setPackage(com.quadara.elnolin.android.utils.inapp.IabHelper.BILLING_SERVICE_PACKAGE);
        // An empty list of services answering that intent, queried with no flags, means no billing
        // service, so false.
        return !context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
    }
}
