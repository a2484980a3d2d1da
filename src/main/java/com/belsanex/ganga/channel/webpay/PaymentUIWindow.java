/*
 * Dialog given the platform's full-screen, untitled theme, so its content fills the display.
 */
package com.belsanex.ganga.channel.webpay;

import android.app.Activity;
import android.app.Dialog;

/** Full-screen window without a title that holds the web-pay title bar and page. */
public class PaymentUIWindow extends Dialog {
	public PaymentUIWindow(Activity activity) {
		super(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
	}
}
