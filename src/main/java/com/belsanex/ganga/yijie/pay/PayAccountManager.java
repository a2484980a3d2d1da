/*
 * Process-wide singleton holding two longs. init loads them from a pay map and callbacks such as
 * VCOpenInfoCallback overwrite them; getInstance creates it lazily under the class lock.
 */
package com.belsanex.ganga.yijie.pay;

import java.util.Map;

/**
 * The virtual-coin account of a deduction: exchangeRate (scaled by 100) and balance, the amount
 * it applies to.
 */
public final class PayAccountManager {
	private static PayAccountManager instance;
	public long exchangeRate = 0;
	public long balance = 0;

	public static synchronized PayAccountManager getInstance() {
		if (instance == null) {
			instance = new PayAccountManager();
		}
		return instance;
	}

	/** Takes @RATE and @CHARGE of a pay map; a missing or non-number value counts as 0. */
	public void init(Map payInfo) {
		exchangeRate = number(payInfo, "@RATE");
		balance = number(payInfo, "@CHARGE");
	}

	private static long number(Map m, String key) {
		Object v = m == null ? null : m.get(key);
		// longValue truncates any Number subtype, so 1.5 becomes 1, and a String such as "100"
		// gives 0.
		return v instanceof Number ? ((Number) v).longValue() : 0;
	}
}
