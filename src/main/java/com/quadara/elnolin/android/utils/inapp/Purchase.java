/*
 * Wraps a purchase from Google Play: the constructor parses its JSON once and keeps the product
 * id, the purchase token and the developer payload, along with the raw text and the signature for
 * a later check.
 */
package com.quadara.elnolin.android.utils.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as Google Play reports it: the purchase JSON and its signature.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mToken;
    private final String mDeveloperPayload;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Malformed text throws a JSONException out of the constructor, which the billing code
        // catches.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString gives "" for a missing key, so a purchase without productId is stored in the
        // Inventory under "".
        mSku = o.optString("productId");
        // Reads "purchaseToken", then falls back to "token", and gives "" when both are missing.
        mToken = o.optString("purchaseToken", o.optString("token"));
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    /** The SDK puts its order id here. */
    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
