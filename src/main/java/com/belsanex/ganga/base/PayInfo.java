/*
 * Plain holder of the order fields that PayHelper sends as JSON. A price of 1999 means 19.99.
 */
package com.belsanex.ganga.base;

/** What an order is created for; price in hundredths. */
public class PayInfo {
	public int price;
	public String productName;
	public String productDesc;
	public String userId;
	public String appUser;
	public String callbackInfo;
	public String callbackUrl;
}
