/*
 * Listener for the balance query of a virtual-coin recharge. A successful JSON answer fills the
 * pay info and hands it, with the recharge listener, to startCurrencyRecharge. Every other path
 * ends in status 8.
 */
package com.belsanex.ganga.yj.gangapay;

import android.app.Activity;

import com.belsanex.ganga.base.YijiePayListener;
import com.belsanex.ganga.yijie.pay.PayCommands;
import com.belsanex.ganga.yijiepay.YijiePayInfo;

import org.json.JSONObject;

/**
 * Balance answer of a virtual-coin recharge ({"balance", "vcname", "rechargerate",
 * "consumerate"}): fills payInfo and opens the currency recharge screen. A failed or unreadable
 * answer gives the recharge listener 8.
 */
final class BalanceQueryCallback implements YijiePayListener {
	private final YijiePayManager manager;
	private final Activity activity;
	private final YijiePayInfo payInfo;

	BalanceQueryCallback(YijiePayManager manager, Activity activity, YijiePayInfo payInfo) {
		this.manager = manager;
		this.activity = activity;
		this.payInfo = payInfo;
	}

	public void onCallBack(int code, String text) {
		// Read once at the start, so the listener that VirtualCoinRechargeCallback set before
		// queryBalance is the one used.
		YijiePayListener listener = manager.rechargeListener;
		try {
			if (code == PayCommands.RESULT_OK) {
				JSONObject o = new JSONObject(text);
				// getLong throws when "balance" is missing, which sends the flow to status 8; the
				// other fields use opt methods and default to empty or 0.
				payInfo.setBalance(o.getLong("balance"));
				payInfo.setVCName(o.optString("vcname"));
				payInfo.setRechargeRate(o.optLong("rechargerate"));
				payInfo.setConsumeRate(o.optLong("consumerate"));
				manager.startCurrencyRecharge(activity, payInfo, listener);
				// The return skips the failure report, and an exception thrown inside
				// startCurrencyRecharge is caught as well and reports 8.
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (listener != null) {
			listener.onCallBack(8, "");
		}
	}
}
