/*
 * Sends statistics debug text to the Android log at debug level under the tag "statistics".
 */
package com.belsanex.ganga.yj.statistics;

import android.util.Log;

public final class DebugLog {

	public static void log(String msg) {
		Log.d("statistics", msg);
	}
}
