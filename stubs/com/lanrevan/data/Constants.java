package com.lanrevan.data;

/**
 * Part of the stand-in for the LanreVan billing library (not served).
 */
public class Constants {
    public static final int ERROR_CODE = 500;
    /** Payment results: only a LanreVan server can answer paid, so this stand-in never does. */
    public static final int STATUS_PAID = 200;
    public static final int STATUS_UNPAID = 201;
    /** Payment channels, the first argument of PaymentListener.onResult. */
    public static final int CHANNEL_SMS = 14;
    public static final int CHANNEL_CARD = 15;
    public static final int CHANNEL_ATM = 16;
    public static final int CHANNEL_OTC = 17;
    public static final int CHANNEL_BANK = 18;
    public static final int CHANNEL_CODAPAY = 19;
}
