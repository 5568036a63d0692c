package com.quadara.elnolin.commons.http.entity;

/**
 * Bodies of the /socialLogin endpoint of ElnolinService; the SDK sends none yet.
 */
public class SocialLogin {
    public static class Request {
    }

    public static class Response {
    }
}
