/*
 * Reads big-endian ints and longs, varints and raw bytes from a fixed array, and can skip bytes,
 * moving one position forward. Every read checks bounds through need, which sets error instead of
 * throwing. A caller can therefore read a whole structure and check error once at the end.
 */
package com.belsanex.ganga.yijie.pay;

/**
 * Big-endian reader of the pay page's key. Reading past the end sets error, moves to the end
 * and gives 0.
 */
final class ByteReader {
	private final byte[] data;
	private int pos;
	boolean error;

	ByteReader(byte[] data) {
		this.data = data;
	}

	int remaining() {
		return data.length - pos;
	}

	private boolean need(int n) {
		// A negative length also counts as an overrun.
		if (n < 0 || n > remaining()) {
			error = true;
			pos = data.length;
			return false;
		}
		return true;
	}

	/** Seven bits a byte, low group first, as PacketBuffer.writeVarInt writes. */
	int readVarInt() {
		int v = 0;
		// Reads at most five bytes, and an unterminated sequence returns what has been collected.
		// Example: 0xAC 0x02 gives 0x2C | 2 << 7 = 300.
		for (int shift = 0; shift < 35 && need(1); shift += 7) {
			int b = data[pos++] & 0xFF;
			v |= (b & 0x7F) << shift;
			if (b < 0x80) {
				return v;
			}
		}
		return v;
	}

	int readInt() {
		if (!need(4)) {
			return 0;
		}
		int v = 0;
		for (int i = 0; i < 4; i++) {
			v = (v << 8) | (data[pos++] & 0xFF);
		}
		return v;
	}

	long readLong() {
		long high = readInt();
		// The low half is masked so its sign does not spill into the high bits. After an error on
		// the first half, the second read also gives 0.
		return (high << 32) | (readInt() & 0xFFFFFFFFL);
	}

	void read(byte[] b, int off, int len) {
		if (need(len)) {
			System.arraycopy(data, pos, b, off, len);
			pos += len;
		}
	}

	void skip(int n) {
		if (need(n)) {
			pos += n;
		}
	}
}
