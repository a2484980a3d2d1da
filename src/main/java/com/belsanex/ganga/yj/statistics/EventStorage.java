/*
 * Keeps app events in the appevent table until they are sent: save inserts one row, loadRecords
 * reads the oldest rows in _id order, markSent deletes them, and hasEvents tells whether any rows
 * remain. All of these are static synchronized, so calls from different threads run one at a time.
 * Each one ends with database.close() in a finally block, even when the query throws. Until open
 * has run, save drops the event, loadRecords returns an empty list and the others do nothing.
 */
package com.belsanex.ganga.yj.statistics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The stored app events (the appevent table of {@link AppEventDatabase}, opened by {@link #open})
 * and the one {@link EventSender}. Sent rows are marked by deleting them.
 */
public final class EventStorage {

	/** At most this many rows go into one chunk. */
	static final int CHUNK_ROWS = 100;
	/**
	 * This order is the column index that loadRecords reads, so a new column must be added in both
	 * places.
	 */
	private static final String[] COLUMNS = { "_id", "eventtype", "deviceId", "appId", "appVersion",
			"channelId", "userId", "userRoleId", "userLevel", "networktype", "timestamp", "duration",
			"appstartddur", "error" };

	public static EventStorage instance;
	/** The type of the last address found by {@link AddressCache#findAddress}. */
	public static int responseType;
	private static AppEventDatabase database;

	public EventSender sender;

	/** The file name that stands for a key. */
	public static String fileName(String key) {
		// Example: a key whose hashCode is 255 gives "ff.data". A negative hash gives eight hex
		// digits, so -1 gives "ffffffff.data".
		return Integer.toHexString(key.hashCode()) + ".data";
	}

	static synchronized void open(String directory) {
		database = new AppEventDatabase(directory);
	}

	static synchronized void save(EventRecord r) {
		if (database == null) {
			AppLog.log("statistics: not started, event " + r.eventType + " dropped");
			return;
		}
		ContentValues v = new ContentValues();
		v.put("eventtype", r.eventType);
		v.put("deviceId", r.deviceId);
		v.put("appId", r.appId);
		v.put("appVersion", r.appVersion);
		v.put("channelId", r.channelId);
		v.put("userId", r.userId);
		v.put("userRoleId", r.userRoleId);
		v.put("userLevel", r.userLevel);
		v.put("networktype", r.networkType);
		v.put("timestamp", r.timestamp);
		// Only the span is stored. loadRecords rebuilds startTime as timestamp minus duration, so
		// an event spanning 1000..4000 whose timestamp is its endTime comes back as 1000..4000.
		v.put("duration", r.endTime - r.startTime);
		v.put("appstartddur", r.eventValue1);
		v.put("error", r.valueSource);
		try {
			database.getDatabase().insert("appevent", null, v);
		} finally {
			database.close();
		}
	}

	/** The oldest stored rows, at most {@link #CHUNK_ROWS}. */
	public static synchronized ArrayList<EventRecord> loadRecords() {
		ArrayList<EventRecord> list = new ArrayList<EventRecord>();
		if (database == null) {
			return list;
		}
		Cursor c = null;
		try {
			// Rows come in ascending _id order, limited to CHUNK_ROWS: with rows 1..250 stored,
			// the first load gives 1..100.
			c = database.getDatabase().query("appevent", COLUMNS, null, null, null, null, "_id",
					String.valueOf(CHUNK_ROWS));
			while (c.moveToNext()) {
				EventRecord r = new EventRecord();
				r.id = c.getLong(0);
				r.eventType = c.getInt(1);
				r.deviceId = c.getString(2);
				r.appId = c.getString(3);
				r.appVersion = c.getInt(4);
				r.channelId = c.getString(5);
				r.userId = c.getString(6);
				r.userRoleId = c.getString(7);
				r.userLevel = c.getInt(8);
				r.networkType = c.getInt(9);
				r.timestamp = r.endTime = c.getLong(10);
				r.startTime = r.endTime - c.getLong(11);
				r.eventValue1 = c.getInt(12);
				r.valueSource = c.getString(13);
				list.add(r);
			}
		} finally {
			if (c != null) {
				c.close();
			}
			database.close();
		}
		return list;
	}

	/** Marks the rows up to {@code lastId} as sent. */
	public static synchronized void markSent(long lastId) {
		if (database == null) {
			return;
		}
		try {
			// Every row up to lastId is deleted, so after markSent(100) the next load starts at
			// 101.
			database.getDatabase().delete("appevent", "_id <= ?", new String[] { String.valueOf(lastId) });
		} finally {
			database.close();
		}
	}

	public static synchronized boolean hasEvents() {
		if (database == null) {
			return false;
		}
		try {
			return DatabaseUtils.queryNumEntries(database.getDatabase(), "appevent") > 0;
		} finally {
			database.close();
		}
	}
}
