/*
 * Carrier name of a slot, taken from SimInfo's cached subscription, or an empty string when there
 * is no subscription or name.
 */
package com.belsanex.ganga.yijie.pay;

import android.telephony.SubscriptionInfo;

/** The carrier name shown for a SIM slot (tag 25 of the web-pay query). */
final class SimSlotInfo {
	static String valueForTag25(int slot) {
		SubscriptionInfo s = SimInfo.info(slot);
		return s == null || s.getCarrierName() == null ? "" : s.getCarrierName().toString();
	}
}
