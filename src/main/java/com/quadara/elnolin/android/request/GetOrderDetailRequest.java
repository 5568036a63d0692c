package com.quadara.elnolin.android.request;

/**
 * Bodies of an ElnolinService endpoint that the SDK does not call yet.
 */
public class GetOrderDetailRequest {
    public static class Request {
    }

    public static class Response {
    }
}
