/*
 * Static store of the current order's fields. setOrder sets them all together, and the valueForTag
 * accessors read them one by one. Every pay method sees the same values until the next setOrder.
 */
package com.belsanex.ganga.yijie.pay;

import java.util.Map;

/**
 * The order a pay method works on (tags 13-30 of the web-pay query), taken from the pay map by
 * ChannelPayHelper.prepare, and the pay state: 1 web pay, 2 virtual-coin deduction.
 */
public final class AppInfo {
	static String orderId = "";
	static int charge;
	static String desc = "";
	static String userId = "";
	static String appUser = "";
	static String callbackInfo = "";
	static String callbackUrl = "";
	/**
	 * Private, so setStatus is the only way to write it.
	 */
	private static int status;

	public static void setStatus(int s) {
		status = s;
	}

	/** Keys absent from the map give "" (0 for the charge). */
	static void setOrder(Map payInfo) {
		orderId = text(payInfo, "@ORDER");
		charge = charge(payInfo);
		desc = text(payInfo, "@DESC");
		userId = text(payInfo, "@USERID");
		appUser = text(payInfo, "@APPUSER");
		callbackInfo = text(payInfo, "@CALLBACKINFO");
		callbackUrl = text(payInfo, "@CALLBACKURL");
	}

	/** The map's value as text, "" when absent. */
	static String text(Map m, String key) {
		Object v = m.get(key);
		// Non-string values are converted with toString, so an Integer 5 gives "5".
		return v == null ? "" : v.toString();
	}

	/** @CHARGE in fen, 0 when absent or not an Integer. */
	static int charge(Map m) {
		Object c = m.get("@CHARGE");
		// A charge given as a String or a Long, such as "1999", reads as 0.
		return c instanceof Integer ? (Integer) c : 0;
	}

	static String valueForTag13() { return orderId; }
	static int valueForTag14() { return charge; }
	static String valueForTag15() { return desc; }
	static String valueForTag17() { return userId; }
	static String valueForTag18() { return appUser; }
	static String valueForTag22() { return callbackInfo; }
	static String valueForTag30() { return callbackUrl; }
}
