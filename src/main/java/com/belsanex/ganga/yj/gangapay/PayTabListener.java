/*
 * Forwards a tab payment's result to the manager singleton's payment listener, looked up when the
 * result arrives; the activity argument is not kept.
 */
package com.belsanex.ganga.yj.gangapay;

import android.app.Activity;

import com.belsanex.ganga.base.YijiePayListener;

/** Result of a payment started from a tab of the pay screen, handed to the payment listener. */
public class PayTabListener implements YijiePayListener {

	public PayTabListener(Activity activity) {
	}

	public void onCallBack(int code, String text) {
		YijiePayListener listener = YijiePayManager.getInstance().listener;
		if (listener != null) {
			listener.onCallBack(code, text);
		}
	}
}
