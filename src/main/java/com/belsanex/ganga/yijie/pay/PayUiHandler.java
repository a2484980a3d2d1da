/*
 * Handler on the main looper where a message's what is the status; handleMessage closes the window
 * first, when needed, and then reports the status.
 */
package com.belsanex.ganga.yijie.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands a web-pay status (message what) to the dialog's listener on the main thread. Every
 * status but 3 (submitted, result pending) also closes the pay window.
 */
final class PayUiHandler extends Handler {
	private final WebPayDialog dialog;

	PayUiHandler(WebPayDialog dialog) {
		super(Looper.getMainLooper());
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 3 && dialog.payWindow != null) {
			dialog.payWindow.dismiss();
			// Clearing payWindow marks the window as closed, and WebPayRetryTask checks this
			// before showing the loading page again.
			dialog.payWindow = null;
		}
		PayLogger.log("webpay status " + msg.what);
		if (dialog.listener != null) {
			// The text is always empty; only the status carries meaning.
			dialog.listener.onCallBack(msg.what, "");
		}
	}
}
