/*
 * Handles the server's answer to the Alipay order request. On success the signed order text goes
 * to PayTask.pay on a new thread, because that call blocks. Alipay's result string is turned into
 * a code by status and posted to the main looper for the listener from SFPayInterface.
 */
package com.belsanex.ganga.yijie.pay;

import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.belsanex.ganga.base.SFPayInterface;
import com.belsanex.ganga.base.YijiePayListener;
import com.belsanex.ganga.utils.ComReq;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answer to the Alipay order request: the server's text is the signed order, which is paid
 * through PayTask off the UI thread. Alipay's resultStatus 9000 reports 2 (paid), 8000 reports 3
 * (pending), 6001 reports 5 (cancelled), anything else, or a failed order request, 6.
 */
public class AlipayOrderCallback implements ComReq.Callback {
	/**
	 * Captures the digits inside resultStatus={...} in Alipay's result string, such as 9000.
	 */
	private static final Pattern STATUS = Pattern.compile("resultStatus=\\{(\\d+)\\}");
	private final AlipayOrderHelper helper;
	private final PayTask alipay;

	public AlipayOrderCallback(AlipayOrderHelper helper, PayTask alipay) {
		this.helper = helper;
		this.alipay = alipay;
	}

	public void onResponse(int code, final String text) {
		final YijiePayListener listener = SFPayInterface.instance().getCallbackListener();
		// Any server code other than RESULT_OK skips Alipay and reports 6 with the server's text.
		if (code != PayCommands.RESULT_OK) {
			PayLogger.log("alipay order failed: " + code + " " + text);
			listener.onCallBack(6, text);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final String result = alipay.pay(text, true);
				// Logs out_trade_no as AlipayOrderHelper.prepare last set it.
				PayLogger.log("alipay " + helper.orderRequest.get("out_trade_no") + ": " + result);
				// Posted to the main looper so the listener runs on the UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						listener.onCallBack(status(result), result);
					}
				});
			}
		}.start();
	}

	static int status(String result) {
		// A null result matches nothing and therefore gives 6.
		Matcher m = STATUS.matcher(result == null ? "" : result);
		String s = m.find() ? m.group(1) : "";
		// Example: "resultStatus={6001};memo=..." gives 5, and a string without resultStatus gives
		// 6.
		return "9000".equals(s) ? 2 : "8000".equals(s) ? 3 : "6001".equals(s) ? 5 : 6;
	}
}
