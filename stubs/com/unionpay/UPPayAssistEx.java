package com.unionpay;

import android.content.Context;

/**
 * Stand-in for the UnionPay payment service: takes a transaction and answers it unpaid ("fail"),
 * or "cancel" when no transaction number was given.
 */
public class UPPayAssistEx {
	/** Returns the pay_result UnionPay gives: "success", "fail" or "cancel". */
	public static String startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		// Unlike UnionPay's, no payment screen opens here, and the answer comes straight back.
		return tn == null || tn.length() == 0 ? "cancel" : "fail";
	}
}
