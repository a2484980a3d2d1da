/*
 * Collects bytes in memory. ComReq writes the command with writeInt, then appends another IPW's
 * bytes taken through toByteArray.
 */
package com.belsanex.ganga.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Packet writer of the pay requests: big-endian numbers and length-prefixed UTF-8 text. */
public class IPW {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public void writeU8(int v) {
		// ByteArrayOutputStream keeps only the low 8 bits, so 256 writes 0.
		out.write(v);
	}

	/** Writes v in n bytes, most significant first. */
	public void writeInt(long v, int n) {
		for (int i = n - 1; i >= 0; i--) {
			// Example: writeInt(0x0102, 2) writes 01 02, and writeInt(300, 1) writes only 0x2C.
			out.write((int) (v >>> (8 * i)));
		}
	}

	/** The text's UTF-8 byte count in lenBytes bytes, then the bytes; null counts as "". */
	public void writeUTF8WithLength(String s, int lenBytes) {
		byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
		// A byte count too large for lenBytes is cut to its low bytes without error.
		writeInt(b.length, lenBytes);
		out.write(b, 0, b.length);
	}

	public void write(byte[] b) {
		out.write(b, 0, b.length);
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}
}
