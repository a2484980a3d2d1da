/*
 * Two static steps run ahead of a web pay. init resets state shared with AppInfo and WebPayDialog,
 * and prepare stores the order map and its pay type.
 */
package com.belsanex.ganga.yijie.pay;

import com.belsanex.ganga.base.IUtils;

import java.util.Map;

/** Readies a web pay (types 2 and 0x20) before its WebPayDialog opens. */
public final class ChannelPayHelper {
	/** Marks a web pay and drops the cached pay-page address, so IUtils.WEB_PAY_URL is read again. */
	public static void init() {
		AppInfo.setStatus(1);
		WebPayDialog.baseUrl = null;
	}

	/** Keeps the order for the pay page's query and its @TYPE as the pay type (tag 19). */
	public static void prepare(Map payInfo) {
		AppInfo.setOrder(payInfo);
		Object type = payInfo.get("@TYPE");
		// A missing @TYPE, or one that is not an Integer (a Long, say), becomes type 0.
		IUtils.setYJPayType(type instanceof Integer ? (Integer) type : 0);
	}
}
