package com.quadara.elnolin.android.utils.inapp;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases that Google Play says the user owns, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    /** Null when the user does not own the SKU. */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
