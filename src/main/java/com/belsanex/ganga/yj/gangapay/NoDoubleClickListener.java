/*
 * Click throttle: subclasses put their action in onNoDoubleClick, and each listener instance runs
 * it at most once a second.
 */
package com.belsanex.ganga.yj.gangapay;

import android.os.SystemClock;
import android.view.View;

/** Passes a click on to onNoDoubleClick unless it comes within a second of the last one passed. */
public abstract class NoDoubleClickListener implements View.OnClickListener {
	private static final long MIN_INTERVAL = 1000;
	private long lastClick = -1;

	public abstract void onNoDoubleClick(View v);

	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		// Dropped clicks leave lastClick unchanged. After a click at 1000 ms, one at 1500 ms is
		// dropped and one at 2000 ms passes.
		if (lastClick < 0 || now - lastClick >= MIN_INTERVAL) {
			lastClick = now;
			onNoDoubleClick(v);
		}
	}
}
