package com.lanrevan.pay;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lanrevan.base.log.Logger;
import com.lanrevan.data.Billing;
import com.lanrevan.data.Constants;
import com.lanrevan.data.PriceNode;
import com.lanrevan.interfaceClass.BlueInitCallback;
import com.lanrevan.interfaceClass.PaymentListener;
import com.lanrevan.receiver.PaymentResultReceiver;

import java.util.List;
import java.util.Random;

/**
 * Part of the stand-in for the LanreVan billing library (not served). init reads the country of
 * the SIM card and keeps its telephone code in {@link #CONTRY_CODE} (0 when unknown). No payment
 * can reach a LanreVan server here, so every payment ends unpaid: an SMS payment's result comes
 * as the broadcast that the project's PaymentResultReceiver reads, the others' through the
 * listener; an ATM payment first gets the code that the user would pay with.
 */
public class Client {
    public static int CONTRY_CODE = 0;
    private static int sProductId;

    public static void setRefInfo(String language, String key, int productId, String promotionId, List<PriceNode> prices) {
        sProductId = productId;
    }

    public static void init(Activity activity, BlueInitCallback callback) {
        String iso = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        iso = iso == null ? "" : iso.toLowerCase();
        CONTRY_CODE = "id".equals(iso) ? 62 : "vn".equals(iso) ? 84 : "th".equals(iso) ? 66 : 0;
        Logger.log("init product " + sProductId + " country " + CONTRY_CODE);
        callback.initComplete(String.valueOf(CONTRY_CODE), iso);
    }

    public static void pay(Activity activity, String transactionId, String price, final int channel,
                           String card, final PaymentListener listener) {
        Logger.log("pay " + transactionId + " price " + price + " channel " + channel + (card != null ? " card " + card : ""));
        final Billing billing = new Billing(activity, transactionId, price);
        if (channel == Constants.CHANNEL_SMS) {
            new PaymentResultReceiver(billing, listener);
            activity.sendBroadcast(new Intent(billing.getScheme())
                    .putExtra("msg", "tid=" + transactionId + "&status=" + Constants.STATUS_UNPAID));
            return;
        }
        if (channel == Constants.CHANNEL_ATM) {
            billing.setPayCode(String.format("%010d", new Random().nextInt(Integer.MAX_VALUE)));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(channel, Constants.STATUS_UNPAID, 0, billing);
            }
        });
    }

    public static void exit() {
        sProductId = 0;
    }
}
