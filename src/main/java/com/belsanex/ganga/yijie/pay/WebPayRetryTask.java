/*
 * Runnable that restarts the loading page through api.svc.showLoading(0).
 */
package com.belsanex.ganga.yijie.pay;

import com.belsanex.ganga.channel.webpay.APaymentJSAPI;

/** The error page's retry: shows the loading page again, which then reloads the pay page. */
public final class WebPayRetryTask implements Runnable {
	private final APaymentJSAPI api;

	public WebPayRetryTask(APaymentJSAPI api) {
		this.api = api;
	}

	public void run() {
		// A null payWindow means PayUiHandler has closed it, so the retry does nothing.
		if (api.svc.payWindow != null) {
			api.svc.showLoading(0);
		}
	}
}
