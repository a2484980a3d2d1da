/*
 * Posts a request's bytes over http or https: accepts chooses the address, createResponse wraps
 * the request in a Response that uses this object as its hook, and that Response then calls
 * prepareConnection and prepareRequest.
 */
package com.belsanex.ganga.yj.statistics;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/** Posts the request's bytes to an http(s) URL. */
public final class DefaultFilter extends BaseRequest implements RequestFilter {

	static final int TIMEOUT = 15000;

	@Override
	public boolean accepts(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	@Override
	public Response createResponse(Request request) throws MalformedURLException {
		return new Response(request, new URL(request.url), this);
	}

	@Override
	public void prepareConnection(HttpURLConnection connection) throws IOException {
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setUseCaches(false);
		connection.setDoOutput(true);
	}

	@Override
	public void prepareRequest(HttpURLConnection connection, Request request, URL url) throws IOException {
		// Fixed-length mode sends the exact Content-Length and streams the body without buffering
		// it.
		connection.setFixedLengthStreamingMode(request.data.length);
		OutputStream out = connection.getOutputStream();
		try {
			out.write(request.data);
		} finally {
			out.close();
		}
	}
}
