/*
 * Callback pair through which PayCallbackParser hands over either the created order or the
 * failure.
 */
package com.belsanex.ganga.base;

/** What to do once the pay server has answered an order request. */
public interface DoAfter {
	/** jsonResult is the server's answer ("" when none came); e the error, if one was thrown. */
	void afterFailed(String jsonResult, Exception e);

	void afterSuccess(SFOrder order);
}
