/*
 * Subclass that adds nothing; results take PayTabListener's path to the manager's payment
 * listener.
 */
package com.belsanex.ganga.yj.gangapay;

import android.app.Activity;

/** Result of a payment started from the recharge screen, handed on as a pay tab's is. */
public class RechargePayListener extends PayTabListener {

	public RechargePayListener(Activity activity) {
		super(activity);
	}
}
