package com.belsanex.ganga.yj.gangapay;

import android.app.Activity;

import com.belsanex.ganga.base.YijiePayListener;

/** Result of a payment started from the recharge screen, handed to the payment listener. */
public class RechargePayListener implements YijiePayListener {
	private final Activity activity;

	public RechargePayListener(Activity activity) {
		this.activity = activity;
	}

	public void onCallBack(int code, String text) {
		YijiePayListener listener = YijiePayManager.getInstance().listener;
		if (listener != null) {
			listener.onCallBack(code, text);
		}
	}
}
