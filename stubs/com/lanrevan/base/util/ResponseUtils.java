package com.lanrevan.base.util;

import com.lanrevan.core.pay.ResponseParser;

/**
 * Part of the stand-in for the LanreVan billing library (not served).
 */
public class ResponseUtils {
    /** A result names its transaction and its status. */
    public static boolean isValid(ResponseParser.Response response) {
        return response != null && response.get("tid") != null && response.get("status") != null;
    }

    public static String normalize(String value) {
        return value == null ? "" : value.trim();
    }
}
