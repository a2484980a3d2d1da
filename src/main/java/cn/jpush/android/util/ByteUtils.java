/*
 * Converts an int to a fixed-width big-endian byte array.
 */
package cn.jpush.android.util;

public final class ByteUtils {

    private ByteUtils() {
    }

    /** The low {@code length} bytes of {@code value}, big-endian. */
    public static byte[] toBytes(int value, int length) {
        byte[] bytes = new byte[length];
        // Fills from the last byte backward, shifting 8 bits each step: toBytes(0x1234, 3) gives
        // 00 12 34, and lengths over 4 get leading zeros.
        for (int i = length - 1; i >= 0; i--, value >>>= 8) {
            bytes[i] = (byte) value;
        }
        return bytes;
    }
}
