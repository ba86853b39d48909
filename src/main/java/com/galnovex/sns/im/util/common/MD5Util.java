/*
 * Hashes text with SHA-1 and turns digest bytes into lower-case hex; FileUtils also uses toHex for
 * file MD5s.
 */
package com.galnovex.sns.im.util.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具类
 */
public class MD5Util {

    /**
     * SHA-1 of the UTF-8 bytes of the text, as lower-case hex.
     */
    public static String sha1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return toHex(digest.digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide SHA-1 and UTF-8, so both checked exceptions are rethrown
            // unchecked instead of being declared.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The bytes as lower-case hex.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The high nibble is written before the low one, and masking with 0xf undoes sign
            // extension, so byte -1 (0xFF) gives "ff" and 0x0A gives "0a".
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
