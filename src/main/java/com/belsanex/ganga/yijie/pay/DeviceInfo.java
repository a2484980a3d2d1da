/*
 * A thin adapter over the statistics DeviceInfo. init hands it the Context, and each valueForTagN
 * returns that class's reading for the query field with tag N, so the query builder needs only
 * accessors numbered by tag.
 */
package com.belsanex.ganga.yijie.pay;

import android.content.Context;

/**
 * Device fields (tags 4-12) of the web-pay query, as the statistics' DeviceInfo has read them:
 * device id, MAC address, model, maker, screen width and height, disk space, free memory, SDK.
 */
public final class DeviceInfo {
	/**
	 * The valueForTag accessors read the statistics DeviceInfo, which this call sets up with the
	 * context.
	 */
	public static void init(Context context) {
		com.belsanex.ganga.yj.statistics.DeviceInfo.init(context);
	}

	static String valueForTag4() { return com.belsanex.ganga.yj.statistics.DeviceInfo.getDeviceId(); }
	static String valueForTag5() { return com.belsanex.ganga.yj.statistics.DeviceInfo.getMacAddress(); }
	static String valueForTag6() { return com.belsanex.ganga.yj.statistics.DeviceInfo.getModel(); }
	static String valueForTag7() { return com.belsanex.ganga.yj.statistics.DeviceInfo.getManufacturer(); }
	/**
	 * The return type decides which FieldWriter method fits: an int goes through putIntField as 4
	 * bytes, and a long (tags 10 and 11) through putField as 8 bytes.
	 */
	static int valueForTag8() { return com.belsanex.ganga.yj.statistics.DeviceInfo.getScreenWidth(); }
	static int valueForTag9() { return com.belsanex.ganga.yj.statistics.DeviceInfo.getScreenHeight(); }
	static long valueForTag10() { return com.belsanex.ganga.yj.statistics.DeviceInfo.getDiskSpace(); }
	static long valueForTag11() { return com.belsanex.ganga.yj.statistics.DeviceInfo.getAvailableMemory(); }
	static int valueForTag12() { return com.belsanex.ganga.yj.statistics.DeviceInfo.getSdkVersion(); }
}
