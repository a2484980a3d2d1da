/*
 * Chooses the first registered RequestFilter that accepts a request's URL, lets it build the
 * Response and optionally executes it; only a DefaultFilter is registered.
 */
package com.belsanex.ganga.yj.statistics;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ResponseDispatcher {

	private List<RequestFilter> handlers;

	public ResponseDispatcher() {
		handlers = new ArrayList<RequestFilter>();
		handlers.add(new DefaultFilter());
	}

	/**
	 * Returns after the first accepting filter; when none accepts, the result is null and no
	 * execution is attempted.
	 */
	public final Response buildResponse(Request request, boolean execute) throws MalformedURLException {
		Response response = null;
		Iterator<RequestFilter> iterator = handlers.iterator();
		while (true) {
			if (iterator.hasNext()) {
				RequestFilter filter = iterator
						.next();
				if (!filter.accepts(request.url)) {
					continue;
				}
				response = filter.createResponse(request);
				if (execute) {
					response.execute();
				}
			}
			return response;
		}
	}
}
