package com.lanrevan.base.exception;

/**
 * Part of the stand-in for the LanreVan billing library (not served): a payment message that
 * cannot be read.
 */
public class PayException extends Exception {
    public PayException(String message) {
        super(message);
    }
}
