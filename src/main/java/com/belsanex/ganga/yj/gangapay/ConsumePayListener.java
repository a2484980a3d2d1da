/*
 * Relays a deduction result unchanged to the manager's payment listener, read when the result
 * arrives, and drops the result when no listener is set.
 */
package com.belsanex.ganga.yj.gangapay;

import com.belsanex.ganga.base.YijiePayListener;

/** Result of a virtual-coin deduction (payByConsumeRate), handed to the payment listener. */
final class ConsumePayListener implements YijiePayListener {
	private final YijiePayManager manager;

	ConsumePayListener(YijiePayManager manager) {
		this.manager = manager;
	}

	public void onCallBack(int code, String text) {
		if (manager.listener != null) {
			manager.listener.onCallBack(code, text);
		}
	}
}
