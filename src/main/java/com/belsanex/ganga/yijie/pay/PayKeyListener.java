/*
 * Key listener on the pay window's view that intercepts only the back key. It walks back through
 * the WebView's history and cancels once no history is left.
 */
package com.belsanex.ganga.yijie.pay;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

/** Back in the pay page goes back a page; on the first page it cancels the payment (5). */
final class PayKeyListener implements View.OnKeyListener {
	private final WebPayDialog dialog;

	PayKeyListener(WebPayDialog dialog) {
		this.dialog = dialog;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// Acting only on ACTION_DOWN keeps one press from being handled twice, and returning true
		// for the up event as well keeps back from reaching the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			WebView view = dialog.getWebView();
			if (view != null && view.canGoBack()) {
				view.goBack();
			} else {
				dialog.sendMessage(5);
			}
		}
		return true;
	}
}
