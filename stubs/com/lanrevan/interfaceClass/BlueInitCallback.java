package com.lanrevan.interfaceClass;

/**
 * Part of the stand-in for the LanreVan billing library (not served).
 */
public interface BlueInitCallback {
    void initComplete(String code, String message);
}
