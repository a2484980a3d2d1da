/*
 * First step of a product payment. On success it keeps the parameter text in payInfo and calls
 * requestOrder, which subclasses override to choose the kind of order.
 */
package com.belsanex.ganga.yj.gangapay;

import android.app.Activity;

import com.belsanex.ganga.base.YijiePayListener;
import com.belsanex.ganga.yijie.pay.PayCommands;
import com.belsanex.ganga.yijiepay.YijiePayInfo;

/**
 * Pay parameters for YijiePayCenter.pay: on success keeps them in payInfo and requests the order;
 * otherwise the payment listener gets 8.
 */
public class PayCallback implements YijiePayListener {
	private final YijiePayManager manager;
	final YijiePayInfo payInfo;
	final Activity activity;

	public PayCallback(YijiePayManager manager, YijiePayInfo payInfo, Activity activity) {
		this.manager = manager;
		this.payInfo = payInfo;
		this.activity = activity;
	}

	public void onCallBack(int code, String text) {
		if (code == PayCommands.RESULT_OK) {
			payInfo.setPayParams(text);
			// RechargeCallback overrides this, so the same success path leads to a recharge order
			// instead.
			requestOrder();
		} else if (manager.listener != null) {
			// The server's code and text are not passed on; the listener sees only 8.
			manager.listener.onCallBack(8, "");
		}
	}

	void requestOrder() {
		new PayOrderRequester(payInfo, activity).request();
	}
}
