package com.belsanex.ganga.yijie.pay;

import android.content.Context;

/** Device fields (tags 4-12) of the web-pay query. */
public final class DeviceInfo {
	// TODO(pay-2): read com.belsanex.ganga.yj.statistics.DeviceInfo once its Utils compiles
	public static void init(Context context) {
	}

	static String valueForTag4() { return ""; }
	static String valueForTag5() { return ""; }
	static String valueForTag6() { return ""; }
	static String valueForTag7() { return ""; }
	static int valueForTag8() { return 0; }
	static int valueForTag9() { return 0; }
	static long valueForTag10() { return 0; }
	static long valueForTag11() { return 0; }
	static int valueForTag12() { return 0; }
}
