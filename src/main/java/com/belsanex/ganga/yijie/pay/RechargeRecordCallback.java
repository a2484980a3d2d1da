/*
 * ComReq callback that logs the code and then hands the code and the records text to the listener,
 * whatever the outcome.
 */
package com.belsanex.ganga.yijie.pay;

import com.belsanex.ganga.base.YijiePayListener;
import com.belsanex.ganga.utils.ComReq;

/** Answer to the recharge-record request: hands the server's code and records on. */
public class RechargeRecordCallback implements ComReq.Callback {
	private final YijiePayListener listener;

	public RechargeRecordCallback(PayAccountManager manager, YijiePayListener listener) {
		this.listener = listener;
	}

	public void onResponse(int code, String text) {
		PayLogger.log("recharge records: " + code);
		listener.onCallBack(code, text);
	}
}
