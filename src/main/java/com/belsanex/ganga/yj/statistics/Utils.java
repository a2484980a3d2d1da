/*
 * Helpers tied to the app's files directory: initialize stores its path in AppLog.directory, and
 * getDiskSpace reports the bytes there that this app can use.
 */
package com.belsanex.ganga.yj.statistics;

import android.content.Context;

public final class Utils {

	/** The statistics keep their files (database, caches) in the app's files directory. */
	public static void initialize(Context context) {
		AppLog.directory = context.getFilesDir().getPath();
	}

	/** Free space left where the statistics keep their files, in bytes. */
	public static long getDiskSpace(Context context) {
		return context.getFilesDir().getUsableSpace();
	}

	/** The arrays given here are hidden strings: nothing is decoded, the bytes pass through. */
	public static String decode(byte[] data) {
		// Decodes with the platform default charset.
		return new String(data);
	}
}
