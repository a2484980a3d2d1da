package com.belsanex.ganga.base;

import org.json.JSONObject;

/**
 * Reads the pay server's answer to an order request, a JSON object {"code":0,"orderid":...}, and
 * hands the order to doAfter. Any other code, no order id or unreadable text is a failure.
 */
public class PayCallbackParser {
	private final DoAfter doAfter;
	private final PayInfo payInfo;

	public PayCallbackParser(DoAfter doAfter, PayInfo payInfo) {
		this.doAfter = doAfter;
		this.payInfo = payInfo;
	}

	public void parse(String json) {
		SFOrder order = new SFOrder();
		try {
			JSONObject o = new JSONObject(json);
			order.orderId = o.optString("orderid");
			// optInt falls back to -1, so a missing code fails. optString gives "" for a missing
			// orderid, which also fails.
			if (o.optInt("code", -1) != 0 || order.orderId.isEmpty()) {
				doAfter.afterFailed(json, null);
				return;
			}
		} catch (Exception e) {
			// Unparsable text lands here with its exception. That includes the "" that PayHelper
			// passes on errors.
			doAfter.afterFailed(json, e);
			return;
		}
		// Called outside the try, so an exception thrown inside afterSuccess is never reported as
		// afterFailed.
		doAfter.afterSuccess(order);
	}
}
