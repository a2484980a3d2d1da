/*
 * Handler bound to the given looper. It overrides nothing, so posted Runnables simply run there,
 * and it keeps the dialog for them to use.
 */
package com.belsanex.ganga.yijie.pay;

import android.os.Handler;
import android.os.Looper;

/** Main-thread handler the web-pay tasks (loading timeout, page notify, retry) are posted to. */
final class PayMainHandler extends Handler {
	final WebPayDialog dialog;

	PayMainHandler(WebPayDialog dialog, Looper looper) {
		super(looper);
		this.dialog = dialog;
	}
}
