/*
 * Computes a request sign as the MD5 of timestamp followed by mobile, UTF-8 encoded, in lowercase
 * hex.
 */
package com.talvalor.office.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SmsUtil {

    public String Sign(String timestamp, String mobile) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((timestamp + mobile).getBytes(StandardCharsets.UTF_8));
            // %032x restores leading zeros that BigInteger drops, keeping the result 32 digits
            // long.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
