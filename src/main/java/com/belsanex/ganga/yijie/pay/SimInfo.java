/*
 * Reads SIM details by slot. getState asks TelephonyManager, while info reads the active
 * subscription list on first use, reuses it and searches it by slot index. refresh reloads the
 * list, and a failed read leaves it null, so the next info call tries again. The tag accessors
 * give empty strings when nothing matches.
 */
package com.belsanex.ganga.yijie.pay;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.belsanex.ganga.base.IUtils;

import java.util.List;

/** The SIM cards of the two slots (tags 23-25 of the web-pay query). */
final class SimInfo {
	private static List<SubscriptionInfo> subscriptions;

	/** The slot's TelephonyManager SIM state; 5 is ready. */
	static int getState(int slot) {
		try {
			TelephonyManager tm = (TelephonyManager) IUtils.context.getSystemService(Context.TELEPHONY_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				return tm.getSimState(slot);
			}
			// Before API 26 only the default SIM can be queried, so every other slot reports
			// unknown.
			return slot == 0 ? tm.getSimState() : TelephonyManager.SIM_STATE_UNKNOWN;
		} catch (Throwable t) {
			return TelephonyManager.SIM_STATE_UNKNOWN;
		}
	}

	/** Reads the active subscriptions again; none when they cannot be read. */
	static void refresh() {
		// Cleared first, so a failed read leaves null rather than the old list.
		subscriptions = null;
		try {
			subscriptions = SubscriptionManager.from(IUtils.context).getActiveSubscriptionInfoList();
		} catch (Throwable t) {
			PayLogger.log("sim info: " + t);
		}
	}

	static SubscriptionInfo info(int slot) {
		if (subscriptions == null) {
			refresh();
		}
		if (subscriptions != null) {
			for (SubscriptionInfo s : subscriptions) {
				if (s.getSimSlotIndex() == slot) {
					return s;
				}
			}
		}
		return null;
	}

	/** The slot's operator code (MCC and MNC). */
	static String valueForTag23(int slot) {
		SubscriptionInfo s = info(slot);
		// Example: MCC 310 and MNC 5 give "31005". The MNC is padded to two digits only, so a
		// three-digit MNC gives six characters.
		return s == null ? "" : String.format("%03d%02d", s.getMcc(), s.getMnc());
	}

	/** The slot's card number (ICCID). */
	static String valueForTag24(int slot) {
		SubscriptionInfo s = info(slot);
		// A null ICCID becomes an empty string, as does a slot with no subscription.
		return s == null || s.getIccId() == null ? "" : s.getIccId();
	}
}
