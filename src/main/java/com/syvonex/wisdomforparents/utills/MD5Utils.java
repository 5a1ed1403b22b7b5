/*
 * Hashes text with MD5 into a 32-character lowercase hex string.
 */
package com.syvonex.wisdomforparents.utills;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5Utils {

    /** The lower-case hex MD5 of the text's UTF-8 bytes; "" for null. */
    public static String Md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // For %x the Formatter adds 256 to a negative Byte, so 0xAB prints "ab" rather
                // than a sign-extended value; two digits per byte keep the 16 bytes at 32
                // characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
