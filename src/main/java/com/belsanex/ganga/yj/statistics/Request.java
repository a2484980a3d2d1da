/*
 * Pairs the target address with the body bytes. The array is kept as given, not copied.
 */
package com.belsanex.ganga.yj.statistics;

/** A chunk to post and the address to post it to. */
public final class Request {

	public final String url;
	public final byte[] data;

	public Request(String url, byte[] data) {
		this.url = url;
		this.data = data;
	}
}
