/*
 * Static logging helpers under the tag "statistics", plus the files directory that
 * Utils.initialize assigns through the package-visible field.
 */
package com.belsanex.ganga.yj.statistics;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/** The statistics' log, and the directory that keeps their files (set by {@link Utils#initialize}). */
public final class AppLog {

	private static final String TAG = "statistics";
	/**
	 * Null until it is set; getDirectory returns it as it is.
	 */
	static String directory;

	public static String getDirectory() {
		return directory;
	}

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void log(Throwable e) {
		Log.w(TAG, e);
	}

	/** Closes a stream that may be null, logging a failure. */
	public static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				log(e);
			}
		}
	}
}
