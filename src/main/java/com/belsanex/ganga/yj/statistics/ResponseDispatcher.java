package com.belsanex.ganga.yj.statistics;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ResponseDispatcher {

	private List handlers;

	public ResponseDispatcher() {
		handlers = new ArrayList();
		handlers.add(new DefaultFilter());
	}

	public final Response buildResponse(Request request, boolean execute) throws MalformedURLException {
		Response response = null;
		Iterator iterator = handlers.iterator();
		while (true) {
			if (iterator.hasNext()) {
				RequestFilter filter = (RequestFilter) iterator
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
