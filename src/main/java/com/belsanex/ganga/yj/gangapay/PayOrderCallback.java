/*
 * Handles the result of creating a payment order: failure reports code 8 to the manager's
 * listener, and success reports code 7 with the new order id, then opens the payment screen.
 */
package com.belsanex.ganga.yj.gangapay;

import android.app.Activity;

import com.belsanex.ganga.base.DoAfter;
import com.belsanex.ganga.base.SFOrder;
import com.belsanex.ganga.yijiepay.YijiePayInfo;

/**
 * 创建支付单回调
 *
 */
final class PayOrderCallback implements DoAfter {

	private final Activity	activity;
	private final YijiePayInfo payInfo;
	private PayOrderRequester	owner;

	PayOrderCallback(PayOrderRequester owner, YijiePayInfo payInfo, Activity activity) {
		this.owner = owner;
		this.payInfo = payInfo;
		this.activity = activity;
	}

	@Override
	public final void afterFailed(String jsonResult, Exception e) {
		YijiePayManager.getInstance().listener.onCallBack(8, "");
	}

	@Override
	public final void afterSuccess(SFOrder order) {
		YijiePayManager.getInstance().listener.onCallBack(7, order.orderId);
		// The id must be stored first, because startYijiePay copies payInfo.getOrderId() into the
		// ORDER_ID extra.
		payInfo.setOrderId(order.orderId);
		YijiePayManager.startYijiePay(activity, payInfo);
	}

}
