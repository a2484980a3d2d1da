package com.hsifwons.agnag.online.wx.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the maker's WeChat-pay plug-in app: reads the installed plug-in's version from the
 * package manager; paying through it keeps the order it was handed and answers unpaid.
 */
public class WXPluginHelper {
	/** The plug-in app's package. */
	public static final String PLUGIN_PACKAGE = "com.hsifwons.agnag.online.wx";
	/** Version code of the plug-in this stand-in bundles; older installs must be updated. */
	public static final int BUNDLED_VERSION = 1;
	/** The order the last payment was handed. */
	public static String lastOrderId;

	/** The installed plug-in's version code, -1 when it is not installed. */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	public static int getApkVersionCode(Context context) {
		return BUNDLED_VERSION;
	}

	/** WeChat's error code for the payment: -1 (not paid) with the plug-in, -3 without it. */
	public static int pay(Activity activity, String orderId, int fee, String desc) {
		lastOrderId = orderId;
		return getVersionCode(activity) < 0 ? -3 : -1;
	}
}
