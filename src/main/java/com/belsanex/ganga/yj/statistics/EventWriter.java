/*
 * Collects a chunk. Each newRecord writer appends to the shared records stream, EventContext
 * appends texts to values, and the caller sets count. commit must come last: data stays null until
 * then and holds only what was written before it.
 */
package com.belsanex.ganga.yj.statistics;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Builds a chunk: {@link #commit()} makes {@link #data} = record count (int), the value table of
 * {@link EventContext} (short count, texts), then the records.
 */
public final class EventWriter {

	public int count;
	final ArrayList<String> values = new ArrayList<String>();
	private final ByteArrayOutputStream records = new ByteArrayOutputStream();
	byte[] data;

	public RecordWriter newRecord() {
		return new RecordWriter(records);
	}

	public void commit() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		RecordWriter head = new RecordWriter(out);
		// Example: two records with values ["x"] start with 00 00 00 02, then 00 01, then 00 01
		// and the byte for x.
		head.writeInt(count);
		head.writeShort(values.size());
		for (String value : values) {
			head.writeString(value);
		}
		byte[] body = records.toByteArray();
		out.write(body, 0, body.length);
		data = out.toByteArray();
	}
}
