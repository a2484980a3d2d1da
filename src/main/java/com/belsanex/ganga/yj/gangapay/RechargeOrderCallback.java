/*
 * Handles the result of creating a recharge order: failure reports code 8 to the manager's
 * listener, and success reports code 7 with the new order id, then opens the recharge screen.
 */
package com.belsanex.ganga.yj.gangapay;

import android.app.Activity;

import com.belsanex.ganga.base.DoAfter;
import com.belsanex.ganga.base.SFOrder;
import com.belsanex.ganga.yijiepay.YijiePayInfo;

/**
 * 创建充值单回调
 *
 */
final class RechargeOrderCallback implements DoAfter {

	private final Activity	activity;
	private final YijiePayInfo payInfo;
	private RechargeOrderRequester	owner;

	RechargeOrderCallback(RechargeOrderRequester owner, YijiePayInfo payInfo, Activity activity) {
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
		// Stored before the screen opens, because startYijieRecharge copies getOrderId() into
		// ORDER_ID, which YijieRechargeActivity sends as @ORDER.
		payInfo.setOrderId(order.orderId);
		YijiePayManager.startYijieRecharge(activity, payInfo);
	}

}
