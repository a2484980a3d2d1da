/*
 * One-method interface; what and obj carry a posted message's code and payload.
 */
package com.belsanex.ganga.yj.statistics;

/** Work posted to the {@link MessageThread}; it runs there. */
public interface Callback {

	void onMessage(int what, Object obj);
}
