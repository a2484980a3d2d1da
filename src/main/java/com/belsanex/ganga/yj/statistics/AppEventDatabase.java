/*
 * Supplies the SQLite file ae_database.db in a given directory and makes sure the appevent table
 * exists before callers use it. getDatabase counts each open. The first time it obtains a
 * database, it checks sqlite_master and creates the table if absent, in addition to onCreate
 * creating it for a new database. close decrements the count and closes the underlying helper only
 * when the count returns to zero, so each getDatabase call should be paired with one close.
 */
package com.belsanex.ganga.yj.statistics;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 数据库表结构 CREATE TABLE appevent (_id INTEGER PRIMARY KEY autoincrement,
 * eventtype INTEGER, deviceId TEXT, appId TEXT, appVersion INTEGER, channelId
 * TEXT, userId LONG, userRoleId TEXT, userLevel INTEGER, networktype INTEGER,
 * timestamp LONG, duration LONG, lasttime INTEGER, error TEXT, appstartddur
 * INTEGER)
 */
public final class AppEventDatabase extends DatabaseHelper {

	private String directory;
	/**
	 * Outstanding getDatabase calls; the real close happens only when this drops back to 0.
	 */
	private int openCount = 0;
	/**
	 * Once the table is confirmed or created, later getDatabase calls skip the sqlite_master
	 * query.
	 */
	private boolean tableReady = false;

	public AppEventDatabase(String path) {
		super(null, 1);
		directory = path;
	}

	/**
	 * Uses openDatabase rather than getDatabase so the check does not add to openCount. A null
	 * name, an empty cursor or a query error all yield false, which leads getDatabase to issue
	 * CREATE TABLE.
	 */
	private boolean tableExists(String tableName) {
		boolean flag = false;
		if (tableName != null) {
			Cursor cursor = null;
			try {
				cursor = openDatabase()
						.rawQuery(
								"select count(*) as c from sqlite_master where type ='table' and name =?",
								new String[] { tableName.trim() });
				if (cursor.moveToNext()) {
					int i = cursor.getInt(0);
					if (i > 0)
						flag = true;
				}
			} catch (Exception e) {
				return flag;
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}

		return flag;
	}

	@Override
	public final File getDatabaseFile() {
		return new File(directory, "ae_database.db");
	}

	@Override
	public final SQLiteDatabase getDatabase() {
		synchronized (this) {
			openCount++;
			SQLiteDatabase database = super.getDatabase();
			if (database == null) {
				AppLog.log("statistics:get database null");
			} else if (!tableReady) {
				tableReady = tableExists("appevent");
				if (!tableReady) {
					database.execSQL("CREATE TABLE  appevent (_id INTEGER PRIMARY KEY autoincrement, eventtype INTEGER, deviceId TEXT, appId TEXT, appVersion INTEGER, channelId TEXT, userId LONG, userRoleId TEXT, userLevel INTEGER, networktype INTEGER, timestamp LONG, duration LONG, lasttime INTEGER, error TEXT, appstartddur INTEGER)");
				}
			}
			return database;
		}
	}

	@Override
	public final void onCreate(SQLiteDatabase database) {
		try {
			database.execSQL("CREATE TABLE  appevent (_id INTEGER PRIMARY KEY autoincrement, eventtype INTEGER, deviceId TEXT, appId TEXT, appVersion INTEGER, channelId TEXT, userId LONG, userRoleId TEXT, userLevel INTEGER, networktype INTEGER, timestamp LONG, duration LONG, lasttime INTEGER, error TEXT, appstartddur INTEGER)");
		} catch (SQLException e) {
			AppLog.log(e);
		}
	}

	/**
	 * Clamping keeps extra calls from driving the count negative: one open followed by two closes
	 * leaves 0, not -1.
	 */
	@Override
	public final void close() {
		openCount--;
		if (openCount < 0)
			openCount = 0;
		if (openCount == 0)
			super.close();
	}
}
