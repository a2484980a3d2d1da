/*
 * Single-method listener through which the pay screens and callbacks report each outcome.
 */
package com.belsanex.ganga.base;

/**
 * Receives the pay centre's results: a code (5 cancelled, 6 rejected, 7 order created, 8 order
 * failed, ...) and its text.
 */
public interface YijiePayListener {
	void onCallBack(int code, String text);
}
