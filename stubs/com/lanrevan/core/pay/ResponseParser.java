package com.lanrevan.core.pay;

import com.lanrevan.base.exception.PayException;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in for the LanreVan billing library (not served): reads a payment result
 * message of the form "key=value&key=value".
 */
public class ResponseParser {
    public static class Response {
        private final Map<String, String> mValues = new HashMap<String, String>();

        public String get(String key) {
            return mValues.get(key);
        }
    }

    public static Response parse(String msg) throws PayException {
        if (msg == null || msg.isEmpty()) {
            throw new PayException("empty payment message");
        }
        Response response = new Response();
        for (String pair : msg.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                throw new PayException("malformed payment message: " + msg);
            }
            response.mValues.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return response;
    }
}
