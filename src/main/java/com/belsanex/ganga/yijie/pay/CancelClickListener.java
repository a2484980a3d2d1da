/*
 * Click handler that forwards a tap on the title bar's cancel button to the owning WebPayDialog as
 * status 5, through its sendMessage.
 */
package com.belsanex.ganga.yijie.pay;

import android.view.View;

/** The title bar's cancel button: reports 5 (cancelled), which closes the window. */
final class CancelClickListener implements View.OnClickListener {
	private final WebPayDialog dialog;

	CancelClickListener(WebPayDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.sendMessage(5);
	}
}
