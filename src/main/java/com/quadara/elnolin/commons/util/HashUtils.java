/*
 * Turns text into its SHA-256 digest and bytes into lower-case hex; GeneratorUtils.nonce uses
 * toHex to render its 16 random bytes as 32 hex digits.
 */
package com.quadara.elnolin.commons.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    /** SHA-256 of the UTF-8 bytes of the text. */
    public static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run and
            // the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case hex, two digits a byte. */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The 0xff mask keeps a negative byte from sign-extending: -1 becomes 255 and prints
            // as ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
