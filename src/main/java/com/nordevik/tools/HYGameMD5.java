/*
 * Lowercase hex MD5 of a string's UTF-8 bytes, used for request signs.
 */
package com.nordevik.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HYGameMD5 {
    public static String lowerCaseMd5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros and treats the byte as unsigned, so each byte gives
                // exactly two digits (32 in all), and a byte of -1 prints ff.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
