package com.lanrevan.interfaceClass;

import com.lanrevan.data.Billing;

/**
 * Part of the stand-in for the LanreVan billing library (not served).
 */
public interface PaymentListener {
    void onResult(int channel, int status, int reason, Billing billing);
}
