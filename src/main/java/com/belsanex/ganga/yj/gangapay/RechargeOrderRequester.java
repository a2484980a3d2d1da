/*
 * Recharge counterpart of PayOrderRequester: the same PayInfo conversion and createOrder call, but
 * the answer goes to a RechargeOrderCallback.
 */
package com.belsanex.ganga.yj.gangapay;

import android.app.Activity;

import com.belsanex.ganga.base.SFOnlinePayHelper;
import com.belsanex.ganga.yijiepay.YijiePayInfo;

/** Asks the pay server for the order of a recharge; RechargeOrderCallback takes the answer. */
final class RechargeOrderRequester {
	private final YijiePayInfo payInfo;
	private final Activity activity;

	RechargeOrderRequester(YijiePayInfo payInfo, Activity activity) {
		this.payInfo = payInfo;
		this.activity = activity;
	}

	void request() {
		// Reuses PayOrderRequester.toPayInfo, so both kinds of order carry the same fields.
		SFOnlinePayHelper.createOrder(activity, PayOrderRequester.toPayInfo(payInfo),
				new RechargeOrderCallback(this, payInfo, activity));
	}
}
