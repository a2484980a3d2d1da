/*
 * A single static debug logger; String.valueOf turns a null message into "null" instead of
 * failing.
 */
package com.belsanex.ganga.yijie.pay;

import android.util.Log;

import com.belsanex.ganga.base.IUtils;

/** Debug log of the pay code, under IUtils.TAG. */
public final class PayLogger {
	public static void log(String msg) {
		Log.d(IUtils.TAG, String.valueOf(msg));
	}
}
