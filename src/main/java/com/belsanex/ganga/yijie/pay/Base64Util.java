/*
 * Encodes with URL_SAFE, NO_WRAP and NO_PADDING. decode reads the same URL-safe alphabet.
 */
package com.belsanex.ganga.yijie.pay;

import android.util.Base64;

/** URL-safe Base64 without padding or line breaks, so the text fits in a URL path. */
public final class Base64Util {
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	static byte[] decode(String text) {
		return Base64.decode(text, Base64.URL_SAFE);
	}
}
