/*
 * WebViewClient of the pay window. Every navigation stays in the view, finished pages set the
 * dialog's title, and load or certificate failures replace the content with WebPayDialog's error
 * HTML for code 1 or 2.
 */
package com.belsanex.ganga.yijie.pay;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the pay pages in the window's view, shows each page's title in the title bar and puts
 * the error page (with its retry button) in place of a page that failed to load.
 */
final class PayWebViewClient extends WebViewClient {
	private final WebPayDialog dialog;
	private final WebView view;

	PayWebViewClient(WebPayDialog dialog, WebView view) {
		this.dialog = dialog;
		this.view = view;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView v, String url) {
		// Returning false lets the WebView load the URL itself instead of handing it to another
		// app.
		return false;
	}

	@Override
	public void onPageFinished(WebView v, String url) {
		String title = v.getTitle();
		// Blank titles are skipped, so the bar keeps its previous text.
		if (title != null && title.length() > 0) {
			dialog.setTitleText(title);
		}
	}

	@Override
	public void onReceivedError(WebView v, int errorCode, String description, String failingUrl) {
		PayLogger.log("webpay load error " + errorCode + " " + failingUrl);
		showError(1);
	}

	/** A certificate that does not check out is a failed signature check (error 2). */
	@Override
	public void onReceivedSslError(WebView v, SslErrorHandler handler, SslError error) {
		// cancel() stops the load over the failing certificate instead of going on with it.
		handler.cancel();
		showError(2);
	}

	private void showError(int code) {
		// Loads into the view given at construction, with a null base URL, so the retry button in
		// the error page works within the same view.
		view.loadDataWithBaseURL(null, WebPayDialog.buildErrorHtml(code), "text/html", "UTF-8", null);
	}
}
