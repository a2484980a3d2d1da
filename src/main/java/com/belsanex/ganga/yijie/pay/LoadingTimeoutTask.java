/*
 * Runnable posted after the loading page. It asks the dialog for its WebView and, if one is still
 * there, has loadPayPage open the pay page.
 */
package com.belsanex.ganga.yijie.pay;

import android.webkit.WebView;

/** Runs when the loading page's time is up: opens the pay page, unless the window has closed. */
final class LoadingTimeoutTask implements Runnable {
	private final WebPayDialog dialog;

	LoadingTimeoutTask(WebPayDialog dialog) {
		this.dialog = dialog;
	}

	public void run() {
		WebView view = dialog.getWebView();
		if (view != null) {
			WebPayDialog.loadPayPage(dialog, view);
		}
	}
}
