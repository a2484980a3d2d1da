/*
 * Writes HTTP debug text to the Android log, under the tag "HttpLog" unless a tag is given.
 */
package com.iflytek.thirdparty;

import android.util.Log;

final class HttpLog {
	private static final String TAG = "HttpLog";

	private HttpLog() {
	}

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
