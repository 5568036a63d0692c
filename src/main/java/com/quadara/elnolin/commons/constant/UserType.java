package com.quadara.elnolin.commons.constant;

/**
 * How an account signs in: email or mobile number with a password, or Facebook.
 */
public enum UserType {
    EMAIL,
    MOBILE,
    FACEBOOK
}
