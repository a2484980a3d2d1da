/*
 * ComReq callback for a coin deduction. It logs the current balance with the answer, maps success
 * to status 2 and everything else to 6, and on failure shows the server's text as a toast.
 */
package com.belsanex.ganga.yijie.pay;

import android.app.Activity;
import android.widget.Toast;

import com.belsanex.ganga.base.YijiePayListener;
import com.belsanex.ganga.utils.ComReq;

/**
 * Answer to the virtual-coin deduction: success reports 2 and the server's text; a refusal shows
 * the server's text and reports 6.
 */
public class VirtualCoinPayCallback implements ComReq.Callback {
	private final PayAccountManager manager;
	private final Activity context;
	private final YijiePayListener listener;

	public VirtualCoinPayCallback(PayAccountManager manager, Activity context, YijiePayListener listener) {
		this.manager = manager;
		this.context = context;
		this.listener = listener;
	}

	public void onResponse(int code, String text) {
		PayLogger.log("virtual coin pay " + manager.balance + ": " + code + " " + text);
		if (code == PayCommands.RESULT_OK) {
			// The server's code is dropped, so the listener only ever sees 2 or 6.
			listener.onCallBack(2, text);
		} else {
			// Empty text skips the toast but still reports 6.
			if (text.length() > 0) {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
			listener.onCallBack(6, text);
		}
	}
}
