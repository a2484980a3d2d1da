/*
 * Decides whether it handles an address and, if so, makes the Response for a request. A bad
 * address surfaces as MalformedURLException.
 */
package com.belsanex.ganga.yj.statistics;

import java.net.MalformedURLException;

/** One way of sending a {@link Request}; {@link ResponseDispatcher} picks the first that accepts the URL. */
public interface RequestFilter {

	boolean accepts(String url);

	Response createResponse(Request request) throws MalformedURLException;
}
