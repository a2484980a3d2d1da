/*
 * A ByteArrayOutputStream with big-endian int, short and long writers, a varint writer, and
 * writeAt, which patches bytes already written through the protected buf array.
 */
package com.belsanex.ganga.yijie.pay;

import java.io.ByteArrayOutputStream;

/** Growing big-endian byte buffer of the web-pay query packet. */
final class PacketBuffer extends ByteArrayOutputStream {
	void writeMagic(int magic) {
		writeInt(magic);
	}

	/** Placeholder for the field count; writeAt fills it in at the end. */
	void writeCount(int count) {
		writeInt(count);
	}

	/** Overwrites four bytes at pos with value. */
	void writeAt(int value, int pos) {
		// Writes straight into buf, so pos+4 must not pass the count already written; for example,
		// writeAt(3, 4) sets bytes 4 to 7 to 00 00 00 03.
		for (int i = 0; i < 4; i++) {
			buf[pos + i] = (byte) (value >>> (24 - 8 * i));
		}
	}

	void writeShort(int v) {
		// write(int) keeps only the low 8 bits, so v>>>8 gives the high byte.
		write(v >>> 8);
		write(v);
	}

	void writeInt(int v) {
		writeShort(v >>> 16);
		writeShort(v);
	}

	void writeLong(long v) {
		writeInt((int) (v >>> 32));
		writeInt((int) v);
	}

	/** Seven bits a byte, low group first, high bit set while more follow. */
	void writeVarInt(int v) {
		// Example: 300 writes 0xAC and then 0x02. A negative value always takes five bytes,
		// because >>> shifts in zeros.
		while ((v & ~0x7F) != 0) {
			write((v & 0x7F) | 0x80);
			v >>>= 7;
		}
		write(v);
	}
}
