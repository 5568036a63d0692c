package com.quadara.elnolin.commons.util;

import java.security.SecureRandom;

public class GeneratorUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The prefix followed by 32 random hex digits; a new value on every call.
     */
    public static String nonce(String prefix) {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return prefix + HashUtils.toHex(bytes);
    }
}
