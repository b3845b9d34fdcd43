/*
 * Turns a string into an MD5 hex key.
 */
package com.talderex.amonsul.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /**
     * The MD5 of the string's bytes as 32 lowercase hex digits.
     */
    public static String getMD5String(String s) throws NoSuchAlgorithmException {
        // Signum 1 makes the digest a positive number, and %032x restores the leading zeros that a
        // digest starting with a zero byte would lose; getBytes uses the platform default charset.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes())));
    }
}
