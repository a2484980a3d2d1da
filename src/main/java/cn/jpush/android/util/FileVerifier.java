/*
 * Checks a downloaded file against an expected MD5 hex string by streaming it in 4 KB chunks
 * through HashUtils.md5.
 */
package cn.jpush.android.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FileVerifier {
    /** True when no hash is expected, or the file's MD5 matches it. */
    public static boolean verify(String hash, File file) {
        // A null or empty hash means there is nothing to check, so the file passes without being
        // opened.
        if (TextUtils.isEmpty(hash)) {
            return true;
        }
        MessageDigest digest = HashUtils.md5();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } catch (IOException e) {
            // A missing or unreadable file counts as a mismatch.
            return false;
        }
        // The comparison ignores case, so an upper-case expected hash still matches toHex's
        // lower-case output.
        return hash.equalsIgnoreCase(HashUtils.toHex(digest.digest()));
    }
}
