package com.lanrevan.pay;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanrevan.base.log.Logger;
import com.lanrevan.data.PriceNode;
import com.lanrevan.interfaceClass.BlueInitCallback;

import java.util.List;

/**
 * Part of the stand-in for the LanreVan billing library (not served). init reads the country of
 * the SIM card and keeps its telephone code in {@link #CONTRY_CODE} (0 when unknown).
 */
public class Client {
    public static int CONTRY_CODE = 0;
    private static String sKey;
    private static int sProductId;

    public static void setRefInfo(String language, String key, int productId, String promotionId, List<PriceNode> prices) {
        sKey = key;
        sProductId = productId;
    }

    public static void init(Activity activity, BlueInitCallback callback) {
        String iso = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        iso = iso == null ? "" : iso.toLowerCase();
        CONTRY_CODE = "id".equals(iso) ? 62 : "vn".equals(iso) ? 84 : "th".equals(iso) ? 66 : 0;
        Logger.log("init product " + sProductId + " country " + CONTRY_CODE);
        callback.initComplete(String.valueOf(CONTRY_CODE), iso);
    }

    public static void exit() {
        sKey = null;
        sProductId = 0;
    }
}
