package com.lanrevan.data;

import android.app.Activity;

/**
 * Part of the stand-in for the LanreVan billing library (not served): one payment, whose result
 * comes back as a broadcast with the action {@link #getScheme()}.
 */
public class Billing {
    private final Activity mActivity;
    private final String mTransactionId;
    private final String mPrice;
    private String mPayCode;

    public Billing(Activity activity, String transactionId, String price) {
        mActivity = activity;
        mTransactionId = transactionId;
        mPrice = price;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getPrice() {
        return mPrice;
    }

    /** The code that an ATM payment is made with, or null for other channels. */
    public String getPayCode() {
        return mPayCode;
    }

    public void setPayCode(String payCode) {
        mPayCode = payCode;
    }

    public String getScheme() {
        return "lanrevan" + mActivity.getPackageName() + "://pay";
    }
}
