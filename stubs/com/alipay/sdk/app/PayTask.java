package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (a payment service that cannot be had here): gives its
 * version and answers every order unpaid (resultStatus 6001), naming the order's trade number.
 */
public class PayTask {
	public PayTask(Activity activity) {
	}

	public String getVersion() {
		return "15.0.0-standin";
	}

	/**
	 * Unlike Alipay's pay, which shows its payment screen and waits for the user, this answers at
	 * once with no UI.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		String trade = "";
		for (String part : orderInfo.split("&")) {
			if (part.startsWith("out_trade_no=")) {
				trade = part.substring(13);
			}
		}
		return "resultStatus={6001};memo={unpaid};result={out_trade_no=" + trade + "}";
	}
}
