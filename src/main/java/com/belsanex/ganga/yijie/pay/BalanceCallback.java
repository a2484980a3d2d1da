/*
 * On success, stores the balance on the PayAccountManager. On every outcome, passes the raw code
 * and text to the listener.
 */
package com.belsanex.ganga.yijie.pay;

import com.belsanex.ganga.base.YijiePayListener;
import com.belsanex.ganga.utils.ComReq;

import org.json.JSONObject;

/**
 * Answer to the balance request, a JSON object with "balance": keeps the balance and hands the
 * server's code and text to the listener.
 */
public class BalanceCallback implements ComReq.Callback {
	private final PayAccountManager manager;
	private final YijiePayListener listener;

	public BalanceCallback(PayAccountManager manager, YijiePayListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	public void onResponse(int code, String text) {
		if (code == PayCommands.RESULT_OK) {
			try {
				// optLong gives 0 when "balance" is missing. Text that is not JSON leaves the old
				// balance in place and is only logged.
				manager.balance = new JSONObject(text).optLong("balance");
			} catch (Exception e) {
				PayLogger.log("balance answer: " + e);
			}
		}
		// Runs on every path, so the listener also hears of failures.
		listener.onCallBack(code, text);
	}
}
