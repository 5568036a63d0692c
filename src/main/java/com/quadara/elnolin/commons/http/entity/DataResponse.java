package com.quadara.elnolin.commons.http.entity;

/**
 * The envelope of every backend answer: a code (0 for success), a message and the data.
 */
public class DataResponse<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
