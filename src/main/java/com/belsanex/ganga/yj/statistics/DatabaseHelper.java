/*
 * Lazily opens an SQLite file the subclass chooses. openDatabase and getDatabase return one shared
 * connection and open it again after close, which releases it; all of this runs under the instance
 * lock.
 */
package com.belsanex.ganga.yj.statistics;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/** Opens the SQLite file that {@link #getDatabaseFile()} names; a new file gets {@link #onCreate}. */
public abstract class DatabaseHelper {

	private final SQLiteDatabase.CursorFactory factory;
	private final int version;
	private SQLiteDatabase database;

	public DatabaseHelper(SQLiteDatabase.CursorFactory factory, int version) {
		this.factory = factory;
		this.version = version;
	}

	public abstract File getDatabaseFile();

	public abstract void onCreate(SQLiteDatabase database);

	/** The open database, opened (and created) when needed. */
	public synchronized SQLiteDatabase openDatabase() {
		// The isOpen check also opens again a connection that was closed elsewhere.
		if (database == null || !database.isOpen()) {
			File file = getDatabaseFile();
			// Creates the directories first, since opening fails when the parent path is missing.
			file.getParentFile().mkdirs();
			database = SQLiteDatabase.openOrCreateDatabase(file, factory);
			// onCreate runs for any stored version below the requested one, including 0 on a new
			// file, so it is also the only upgrade path.
			if (database.getVersion() < version) {
				onCreate(database);
				database.setVersion(version);
			}
		}
		return database;
	}

	public SQLiteDatabase getDatabase() {
		return openDatabase();
	}

	public synchronized void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}
}
