package com.quadara.elnolin.commons.http.entity;

/**
 * Bodies of the SMS verification endpoints of ElnolinService; the SDK sends none of them yet.
 */
public class PhoneVerification {
    public static class GenerateRequest {
    }

    public static class GenerateResponse {
    }

    public static class ValidateResponse {
    }
}
