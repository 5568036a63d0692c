package com.lanrevan.data;

/**
 * Part of the stand-in for the LanreVan billing library (not served).
 */
public class Constants {
    public static final int ERROR_CODE = 500;
}
