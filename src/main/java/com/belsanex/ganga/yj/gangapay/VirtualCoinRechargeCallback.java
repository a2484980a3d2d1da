/*
 * First step of a virtual-coin recharge, leading into BalanceQueryCallback. On success it stores
 * the parameters, records the caller's listener on the manager and starts queryBalance.
 */
package com.belsanex.ganga.yj.gangapay;

import android.app.Activity;

import com.belsanex.ganga.base.YijiePayListener;
import com.belsanex.ganga.yijie.pay.PayCommands;
import com.belsanex.ganga.yijiepay.YijiePayInfo;

/**
 * Pay parameters for YijiePayCenter.rechargeVirtualcoin: on success keeps them in payInfo, makes
 * the listener the recharge listener and queries the balance; otherwise the listener gets 8.
 */
public class VirtualCoinRechargeCallback implements YijiePayListener {
	private final YijiePayManager manager;
	private final YijiePayInfo payInfo;
	private final Activity activity;
	private final YijiePayListener listener;

	public VirtualCoinRechargeCallback(YijiePayManager manager, YijiePayInfo payInfo, Activity activity,
			YijiePayListener listener) {
		this.manager = manager;
		this.payInfo = payInfo;
		this.activity = activity;
		this.listener = listener;
	}

	public void onCallBack(int code, String text) {
		if (code == PayCommands.RESULT_OK) {
			payInfo.setPayParams(text);
			// Set before queryBalance, because BalanceQueryCallback reads rechargeListener from
			// the manager instead of receiving it.
			manager.rechargeListener = listener;
			manager.queryBalance(activity, payInfo);
		} else if (listener != null) {
			// A failure goes straight to this listener, and rechargeListener keeps whatever it was
			// last set to.
			listener.onCallBack(8, "");
		}
	}
}
