/*
 * Sends the INSTALL_REFERRER broadcast and checks that the SDK stores the URL-decoded referrer
 * under X-abn-referrer. The next backend requests send it as the x-abn-referrer header, together
 * with the app token. A referrer that cannot be decoded is stored as "malformed".
 */
package com.quadara.elnolin.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.quadara.elnolin.android.database.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The install referrer goes with the signed headers of every backend request. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerTest extends SdkTest {
    @Test
    public void theReferrerIsSentWithTheNextRequests() throws Exception {
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dads%26utm_campaign%3Dwinter"));
        // Runs the main looper so the broadcast is delivered before the saved value is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("utm_source=ads&utm_campaign=winter", SharedPref.read("X-abn-referrer", activity));
        initSdk();
        assertEquals("utm_source=ads&utm_campaign=winter", backend.lastHeaders.get("x-abn-referrer"));
        assertEquals("demo-game-token", backend.lastHeaders.get("x-abn-app-token"));

        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("malformed", SharedPref.read("X-abn-referrer", activity));
    }

    /**
     * Gives Looper a ShadowLooper, because this class does not import Shadows.shadowOf statically.
     */
    private static org.robolectric.shadows.ShadowLooper shadowOf(android.os.Looper looper) {
        return org.robolectric.Shadows.shadowOf(looper);
    }
}
