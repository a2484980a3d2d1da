/*
 * Singleton whose pay passes the order, amount and description from the pay map to
 * WXPluginHelper.pay. It then maps the integer returned to a status and sends it to the listener
 * from SFPayInterface.
 */
package com.belsanex.ganga.yijie.pay;

import android.app.Activity;

import com.belsanex.ganga.base.SFPayInterface;
import com.belsanex.ganga.base.YijiePayListener;
import com.hsifwons.agnag.online.wx.api.WXPluginHelper;

import java.util.Map;

/**
 * WeChat pay (type 0x80) through the maker's plug-in app. The plug-in's answer 0 reports 2
 * (paid), -2 reports 5 (cancelled), anything else 6.
 */
public final class WxPluginPayHelper {
	private static WxPluginPayHelper instance;

	public static synchronized WxPluginPayHelper getInstance() {
		if (instance == null) {
			instance = new WxPluginPayHelper();
		}
		return instance;
	}

	public void pay(Activity activity, Map payInfo) {
		// A missing @ORDER or @DESC becomes the text "null", because String.valueOf is used.
		int result = WXPluginHelper.pay(activity, String.valueOf(payInfo.get("@ORDER")),
				AppInfo.charge(payInfo), String.valueOf(payInfo.get("@DESC")));
		PayLogger.log("wxplugin pay: " + result);
		YijiePayListener listener = SFPayInterface.instance().getCallbackListener();
		// The raw result goes along as the text; for example, -2 gives status 5 with "-2".
		listener.onCallBack(result == 0 ? 2 : result == -2 ? 5 : 6, String.valueOf(result));
	}
}
