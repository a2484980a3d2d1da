/*
 * Handles success and failure the same way as PayCallback; only requestOrder differs.
 */
package com.belsanex.ganga.yj.gangapay;

import android.app.Activity;

import com.belsanex.ganga.yijiepay.YijiePayInfo;

/**
 * Pay parameters for YijiePayCenter.recharge: as {@link PayCallback}, but requests the recharge
 * order.
 */
public class RechargeCallback extends PayCallback {

	public RechargeCallback(YijiePayManager manager, YijiePayInfo payInfo, Activity activity) {
		super(manager, payInfo, activity);
	}

	@Override
	void requestOrder() {
		// Sends the answer through RechargeOrderRequester to a RechargeOrderCallback.
		new RechargeOrderRequester(payInfo, activity).request();
	}
}
