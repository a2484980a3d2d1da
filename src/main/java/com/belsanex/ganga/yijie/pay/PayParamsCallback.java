/*
 * ComReq callback that stores the answer text in the given PayParamsManager only on success, then
 * always forwards the code and text unchanged.
 */
package com.belsanex.ganga.yijie.pay;

import com.belsanex.ganga.base.YijiePayListener;
import com.belsanex.ganga.utils.ComReq;

/** Answer to the pay-parameters request: keeps the pay types and hands code and text on. */
public class PayParamsCallback implements ComReq.Callback {
	private final PayParamsManager manager;
	private final YijiePayListener listener;

	public PayParamsCallback(PayParamsManager manager, YijiePayListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	public void onResponse(int code, String text) {
		if (code == PayCommands.RESULT_OK) {
			manager.payParams = text;
		}
		listener.onCallBack(code, text);
	}
}
