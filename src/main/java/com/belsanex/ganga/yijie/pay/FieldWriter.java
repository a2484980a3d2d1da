/*
 * Typed helpers that each append one tag-length-value field to a PacketBuffer. Strings go as
 * UTF-8, longs as 8 bytes, ints as 4 and bytes as 1, each after the header written by head.
 */
package com.belsanex.ganga.yijie.pay;

import java.nio.charset.StandardCharsets;

/** Writes one tagged field: the tag as a varint, the value's length in two bytes, the value. */
final class FieldWriter {
	static void putField(PacketBuffer p, int tag, String value) {
		// A null string writes a field of length zero; the field is still written.
		byte[] b = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
		head(p, tag, b.length);
		p.write(b, 0, b.length);
	}

	static void putField(PacketBuffer p, int tag, long value) {
		head(p, tag, 8);
		p.writeLong(value);
	}

	static void putIntField(PacketBuffer p, int tag, int value) {
		head(p, tag, 4);
		p.writeInt(value);
	}

	static void putByteField(PacketBuffer p, int tag, int value) {
		head(p, tag, 1);
		p.write(value);
	}

	private static void head(PacketBuffer p, int tag, int len) {
		p.writeVarInt(tag);
		// Only the low 16 bits of len are written, so a value must stay under 65536 bytes.
		p.writeShort(len);
	}
}
