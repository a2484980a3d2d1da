/*
 * ComReq callback that, on success, parses the JSON answer and copies only consumerate into the
 * shared account manager, then forwards the raw answer.
 */
package com.belsanex.ganga.yijie.pay;

import com.belsanex.ganga.base.YijiePayListener;
import com.belsanex.ganga.utils.ComReq;

import org.json.JSONObject;

/**
 * Answer to the virtual-coin info request, a JSON object with the coin's "name",
 * "rechargerate" and "consumerate": keeps the consume rate as the exchange rate and hands the
 * server's code and text to the listener.
 */
public class VCOpenInfoCallback implements ComReq.Callback {
	private final PayAccountManager manager;
	private final YijiePayListener listener;

	public VCOpenInfoCallback(PayAccountManager manager, YijiePayListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	public void onResponse(int code, String text) {
		if (code == PayCommands.RESULT_OK) {
			try {
				// optLong gives 0 when consumerate is absent, so a valid object without it resets
				// the rate to 0; unreadable text throws and leaves the rate as it was.
				manager.exchangeRate = new JSONObject(text).optLong("consumerate");
			} catch (Exception e) {
				PayLogger.log("vc info answer: " + e);
			}
		}
		// The listener is called even when parsing failed.
		listener.onCallBack(code, text);
	}
}
