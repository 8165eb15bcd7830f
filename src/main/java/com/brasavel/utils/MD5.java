/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as lowercase hex; MD5Hash
 * hides the checked exception.
 */
package com.brasavel.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lowercase hex characters.
 */
public class MD5 {
    private MD5() {
    }

    /**
     * s must not be null, since getBytes is called on it directly.
     */
    public static String getMD5(String s) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(32);
        for (byte b : digest) {
            // Masking with 0xff makes negative bytes print as two hex digits; e.g. -1 becomes ff,
            // not ffffffff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Same as getMD5; every JVM has MD5, so a missing algorithm gives "". */
    public static String MD5Hash(String s) {
        try {
            return getMD5(s);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
