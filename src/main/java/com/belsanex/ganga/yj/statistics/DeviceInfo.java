/*
 * Gathers device and app facts once in init and serves them through static getters, which return
 * the initial empty string or 0 until init has run. init reads the IMEI through TelephonyManager,
 * the Wi-Fi MAC address, the package name, build model and manufacturer, disk space via Utils,
 * screen size and available memory. It also calls Utils.initialize with the context. Every value
 * is a snapshot taken at init time and is never refreshed here.
 */
package com.belsanex.ganga.yj.statistics;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

public final class DeviceInfo {
	
	private static String imei = "";
	private static String packageName = "";
	private static String macAddress = "";
	private static long diskSpace = 0L;
	private static String model = "";
	private static String manufacturer = "";
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static int sdkVersion = 0;
	private static long availableMemory = 0L;
	/**
	 * Kept after init, though no getter reads it.
	 */
	private static Context context;

	public static String getDeviceId() {
		return imei;
	}

	public static void init(Context ctx) {
		context = ctx;
		Utils.initialize(context);
		TelephonyManager telephonymanager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonymanager.getSubscriberId() != null) {
			String mImsi = telephonymanager.getSubscriberId();
		}
		// A null device id becomes an empty string, so getDeviceId never returns null.
		String mImei = telephonymanager.getDeviceId();

		if (mImei == null)
			mImei = "";
		imei = mImei;

		WifiManager wifimanager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = null;
		if (wifimanager == null)
			wifiinfo = null;
		else
			wifiinfo = wifimanager.getConnectionInfo();
		if (wifiinfo != null) {
			String mac = wifiinfo.getMacAddress();
			// The IP is an int rendered as plain decimal digits, not dotted form, and is stored
			// only when the MAC is null; with no Wi-Fi info at all, macAddress keeps its previous
			// value.
			String ip = Integer.toString(wifiinfo.getIpAddress());
			// 取不到MAC地址时用IP地址代替
			if (mac != null)
				macAddress = mac;
			else
				macAddress = ip;
		}
		packageName = context.getPackageName();
		model = Build.MODEL;
		manufacturer = Build.MANUFACTURER;
		diskSpace = Utils.getDiskSpace(context);
		WindowManager windowmanager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Display width and height as read at init time, so they follow the orientation at that
		// moment.
		screenWidth = windowmanager.getDefaultDisplay().getWidth();
		screenHeight = windowmanager.getDefaultDisplay().getHeight();
		sdkVersion = Build.VERSION.SDK_INT;
		ActivityManager activitymanager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryinfo = new ActivityManager.MemoryInfo();
		activitymanager.getMemoryInfo(memoryinfo);
		// Free memory in bytes as ActivityManager reports it at the moment of init.
		availableMemory = memoryinfo.availMem;
	}

	public static String getPackageName() {
		return packageName;
	}

	public static String getMacAddress() {
		return macAddress;
	}

	public static long getDiskSpace() {
		return diskSpace;
	}

	public static String getModel() {
		return model;
	}

	public static String getManufacturer() {
		return manufacturer;
	}

	public static long getAvailableMemory() {
		return availableMemory;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static int getSdkVersion() {
		return sdkVersion;
	}
}
