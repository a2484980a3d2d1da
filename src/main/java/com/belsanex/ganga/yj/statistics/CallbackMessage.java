/*
 * Queued item that pairs a Callback with the what and obj it will receive.
 */
package com.belsanex.ganga.yj.statistics;

final class CallbackMessage {

	Callback callback;
	int what;
	Object obj;
}
