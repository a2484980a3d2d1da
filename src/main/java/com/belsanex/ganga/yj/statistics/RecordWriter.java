/*
 * Appends fixed-width numbers and length-prefixed UTF-8 text to a caller's ByteArrayOutputStream,
 * which EventWriter shares between its record writers.
 */
package com.belsanex.ganga.yj.statistics;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Writes one record's fields big-endian; text is UTF-8 after a 2-byte length. */
public final class RecordWriter {

	private final ByteArrayOutputStream out;

	RecordWriter(ByteArrayOutputStream out) {
		this.out = out;
	}

	/**
	 * Writes the lowest bytes of value, high byte first: writeShort(0x1234) gives 12 34, and
	 * writeInt(-1) gives ff ff ff ff.
	 */
	private void put(long value, int bytes) {
		for (int i = bytes - 1; i >= 0; i--) {
			out.write((int) (value >>> (8 * i)));
		}
	}

	public void writeInt(int value) {
		put(value, 4);
	}

	public void writeShort(int value) {
		put(value, 2);
	}

	public void writeTime(long millis) {
		put(millis, 8);
	}

	public void writeString(String text) {
		// Null goes out as empty text, 00 00. The length counts UTF-8 bytes, not chars.
		byte[] b = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
		put(b.length, 2);
		out.write(b, 0, b.length);
	}
}
