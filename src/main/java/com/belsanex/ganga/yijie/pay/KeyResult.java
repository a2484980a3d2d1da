/*
 * Mutable holder; code starts at -1, so an unset result never reads as success.
 */
package com.belsanex.ganga.yijie.pay;

/** What a pay page's key reports: its result code (0 is success) and the request time. */
final class KeyResult {
	int code = -1;
	long timestamp;
}
