/*
 * Runnable that checks the page's key through the dialog held as api.svc and sends it status 3 or
 * 6.
 */
package com.belsanex.ganga.yijie.pay;

import com.belsanex.ganga.channel.webpay.APaymentJSAPI;

/**
 * The pay page's notice that the payment was submitted: a key that checks out reports 3 (result
 * pending, window stays open); any other key reports 6.
 */
public final class WebPayNotifyTask implements Runnable {
	private final APaymentJSAPI api;
	private final String key;

	public WebPayNotifyTask(APaymentJSAPI api, String key) {
		this.api = api;
		this.key = key;
	}

	public void run() {
		// PayUiHandler keeps the window open for status 3 and closes it for 6.
		api.svc.sendMessage(api.svc.verifyKey(key) ? 3 : 6);
	}
}
