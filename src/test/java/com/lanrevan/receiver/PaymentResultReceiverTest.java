/*
 * Checks PaymentResultReceiver with broadcasts on the billing's scheme action whose msg extra
 * holds tid and status fields. Each listen() registers a new receiver for transaction T1, priced
 * 15000, whose listener appends channel, status and transaction id to results.
 */
package com.lanrevan.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanrevan.data.Billing;
import com.lanrevan.interfaceClass.PaymentListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The SMS payment result: only its own transaction counts, and one result ends the wait. */
@RunWith(RobolectricTestRunner.class)
public class PaymentResultReceiverTest {
    /**
     * Entries read "channel status transactionId".
     */
    private final List<String> results = new ArrayList<String>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Billing billing = new Billing(activity, "T1", "15000");

    private void receive(String msg) {
        activity.sendBroadcast(new Intent(billing.getScheme()).putExtra("msg", msg));
        // The broadcast is only delivered once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void listen() {
        new PaymentResultReceiver(billing, new PaymentListener() {
            @Override
            public void onResult(int channel, int status, int reason, Billing b) {
                results.add(channel + " " + status + " " + b.getTransactionId());
            }
        });
    }

    @Test
    public void theResultOfItsTransactionIsPassedOn() {
        listen();
        receive("tid=T1&status=201");
        // Status 201 for T1 reaches the listener on channel 14.
        assertEquals("[14 201 T1]", results.toString());
        // The receiver also starts an activity carrying the transaction id.
        assertEquals("T1", shadowOf(activity.getApplication()).getNextStartedActivity().getStringExtra("transactionId"));
    }

    @Test
    public void anotherTransactionsResultIsIgnoredAndEndsTheWait() {
        listen();
        receive("tid=T2&status=201");
        // The T2 result already ended the wait, so this T1 result reaches nobody.
        receive("tid=T1&status=201");
        assertEquals("[]", results.toString());
    }

    @Test
    public void anUnreadableResultIsIgnored() {
        listen();
        // A non-numeric status is not passed on.
        receive("tid=T1&status=paid");
        listen();
        // A message without tid and status fields is not passed on either.
        receive("garbage");
        assertEquals("[]", results.toString());
    }
}
