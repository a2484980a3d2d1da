/*
 * Symmetric byte scrambling: encrypt puts one random byte in front and XORs the data with a
 * keystream, and decrypt reads that byte back and runs the same XOR.
 */
package com.belsanex.ganga.yijie.pay;

import java.util.Random;

/**
 * Keyed stream cipher of the pay packets: a random salt byte leads the output and, with the key,
 * seeds the stream the data is XORed with. decrypt(encrypt(d, k, r), k) gives d back.
 */
public final class CipherUtil {
	public static byte[] encrypt(byte[] data, int key, Random random) {
		byte[] out = new byte[data.length + 1];
		// The salt makes two encryptions of the same data differ; decrypt needs it to rebuild the
		// stream, so it is stored in the clear.
		out[0] = (byte) random.nextInt(256);
		xor(data, 0, out, 1, data.length, key, out[0]);
		return out;
	}

	/** Returns null when data is too short to hold the salt. */
	public static byte[] decrypt(byte[] data, int key) {
		if (data == null || data.length < 1) {
			return null;
		}
		// A one-byte input gives an empty array.
		byte[] out = new byte[data.length - 1];
		xor(data, 1, out, 0, out.length, key, data[0]);
		return out;
	}

	private static void xor(byte[] in, int inOff, byte[] out, int outOff, int len, int key, byte salt) {
		// The seed mixes key and salt. Int overflow wraps the same way on both sides, so encrypt
		// and decrypt produce the same stream.
		int state = key * 0x9E3779B1 ^ (salt & 0xFF);
		for (int i = 0; i < len; i++) {
			// A linear congruential step; after the byte cast, only bits 16 to 23 of the state
			// reach the output.
			state = state * 1103515245 + 12345;
			out[outOff + i] = (byte) (in[inOff + i] ^ (state >>> 16));
		}
	}
}
