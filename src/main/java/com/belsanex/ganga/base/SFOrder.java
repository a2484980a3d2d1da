/*
 * Carries the order id that PayCallbackParser read from the server's answer.
 */
package com.belsanex.ganga.base;

/** An order the pay server created. */
public class SFOrder {
	public String orderId;
}
