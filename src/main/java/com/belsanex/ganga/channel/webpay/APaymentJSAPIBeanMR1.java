/*
 * Re-declares each bridge method with @JavascriptInterface, which WebView requires from Android
 * 4.2 on before page JavaScript can call it; all behavior stays in APaymentJSAPI.
 */
package com.belsanex.ganga.channel.webpay;

import android.webkit.JavascriptInterface;

import com.belsanex.ganga.yijie.pay.WebPayDialog;

public class APaymentJSAPIBeanMR1 extends APaymentJSAPI {

	public APaymentJSAPIBeanMR1(WebPayDialog service) {
		super(service);
	}

	@Override
	@JavascriptInterface
	public void finish(String tradeId, int code) {
		super.finish(tradeId, code);
	}

	@Override
	@JavascriptInterface
	public void settings() {
		super.settings();
	}

	@Override
	@JavascriptInterface
	public void notify(String key, int p2) {
		super.notify(key, p2);
	}

	@Override
	@JavascriptInterface
	public void retry() {
		super.retry();
	}
}
