/*
 * MD5 helpers for the util package: a fresh digest on each call and lower-case hex formatting.
 */
package cn.jpush.android.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {
    /** MD5 of the text, as lower-case hex. */
    public static String hash(String text) {
        // getBytes uses the platform default charset, so for non-ASCII text the hash depends on
        // that charset.
        return toHex(md5().digest(text.getBytes()));
    }

    static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff makes a negative byte print as two digits: (byte) -1 gives "ff".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
