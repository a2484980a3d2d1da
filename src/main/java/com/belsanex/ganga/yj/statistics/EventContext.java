/*
 * Gives each distinct text an index in the writer's value list. The list is shared, not copied, so
 * resolve both numbers a text and stores it where commit will write it.
 */
package com.belsanex.ganga.yj.statistics;

import java.util.ArrayList;
import java.util.HashMap;

/** A chunk's value table: each value text goes into the chunk once, records refer to it by index. */
public final class EventContext {

	private final ArrayList<String> values;
	private final HashMap<String, Integer> index = new HashMap<String, Integer>();

	public EventContext(EventWriter writer) {
		values = writer.values;
	}

	/**
	 * Example: resolve("a") gives 0, resolve("b") gives 1, and resolve("a") gives 0 again.
	 */
	public int resolve(String source) {
		Integer i = index.get(source);
		if (i == null) {
			i = values.size();
			values.add(source);
			index.put(source, i);
		}
		return i;
	}

	public void release() {
		index.clear();
	}
}
