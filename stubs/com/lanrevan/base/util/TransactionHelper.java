package com.lanrevan.base.util;

import android.app.Activity;

import com.lanrevan.base.log.Logger;

/**
 * Part of the stand-in for the LanreVan billing library (not served). There is no LanreVan server
 * to report to, so a report is logged.
 */
public class TransactionHelper {
    public static boolean isNumeric(String value) {
        return value != null && value.matches("-?\\d+");
    }

    public static void report(Activity activity, String transactionId, String price, int code, String channel, String message) {
        Logger.log("report " + channel + " " + transactionId + " price " + price + " code " + code + ": " + message);
    }
}
