package com.quadara.elnolin.commons.constant;

/**
 * Error codes that the backend puts in a DataResponse; 0 is success.
 */
public enum ExceptionStatus {
    SUCCESS(0),
    PARAMETER_ERROR(1001),
    SIGNATURE_ERROR(1002),
    TOKEN_INVALID(1003),
    USER_NOT_FOUND(2001),
    PASSWORD_WRONG(2002),
    ACCOUNT_ALREADY_EXIST(2003),
    ALREADY_BOUND(2004),
    PRODUCT_NOT_FOUND(3001);

    private final int code;

    ExceptionStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
