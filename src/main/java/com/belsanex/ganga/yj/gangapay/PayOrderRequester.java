/*
 * Builds the base PayInfo from a YijiePayInfo and passes it to SFOnlinePayHelper.createOrder, with
 * a PayOrderCallback that holds this requester, the pay info and the activity.
 */
package com.belsanex.ganga.yj.gangapay;

import android.app.Activity;

import com.belsanex.ganga.base.PayInfo;
import com.belsanex.ganga.base.SFOnlinePayHelper;
import com.belsanex.ganga.yijiepay.YijiePayInfo;

/** Asks the pay server for the order of a product payment; PayOrderCallback takes the answer. */
final class PayOrderRequester {
	private final YijiePayInfo payInfo;
	private final Activity activity;

	PayOrderRequester(YijiePayInfo payInfo, Activity activity) {
		this.payInfo = payInfo;
		this.activity = activity;
	}

	void request() {
		SFOnlinePayHelper.createOrder(activity, toPayInfo(payInfo), new PayOrderCallback(this, payInfo, activity));
	}

	/**
	 * Shared with RechargeOrderRequester. It copies only price, product name and description, the
	 * two user fields, and the callback info and URL, so no other payInfo field reaches the order.
	 */
	static PayInfo toPayInfo(YijiePayInfo p) {
		PayInfo info = new PayInfo();
		info.price = p.productPrice;
		info.productName = p.productName;
		info.productDesc = p.productDesc;
		info.userId = p.userId;
		info.appUser = p.appUser;
		info.callbackInfo = p.callbackInfo;
		info.callbackUrl = p.callbackURL;
		return info;
	}
}
