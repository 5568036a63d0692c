package com.quadara.elnolin.commons.http.entity;

/**
 * Bodies of the /socialLogin endpoint of ElnolinService.
 */
public class SocialLogin {
    public static class Request {
        public String socialUid;
        public String socialToken;
        public int socialType;
    }

    public static class Response {
        public boolean registered;
    }
}
