/*
 * Lazily created singleton; payParams starts empty, and PayParamsCallback replaces it on each
 * successful answer.
 */
package com.belsanex.ganga.yijie.pay;

/** Keeps the last pay parameters (the JSON array of pay types) the server sent. */
public final class PayParamsManager {
	private static PayParamsManager instance;
	public String payParams = "";

	public static synchronized PayParamsManager getInstance() {
		if (instance == null) {
			instance = new PayParamsManager();
		}
		return instance;
	}
}
