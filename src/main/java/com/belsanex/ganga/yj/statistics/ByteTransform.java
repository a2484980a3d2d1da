/*
 * Single-byte XOR: only the key's low 8 bits matter, and decoding twice with the same key restores
 * the input.
 */
package com.belsanex.ganga.yj.statistics;

/** The encoding of the statistics' cache files: every byte XOR-ed with a key. */
public final class ByteTransform {

	public static byte[] decode(byte[] data, int key) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ key);
		}
		return out;
	}
}
