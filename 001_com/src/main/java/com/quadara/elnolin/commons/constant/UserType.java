package com.quadara.elnolin.commons.constant;

/**
 * How an account signs in: email or mobile number with a password, Facebook, or as a guest.
 */
public enum UserType {
    EMAIL,
    MOBILE,
    FACEBOOK,
    GUEST
}
