/*
 * Performs one HTTP exchange and keeps only its status code; the answer body is never read.
 */
package com.belsanex.ganga.yj.statistics;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** One exchange with the server: {@link #execute()} sends the request, a 2xx answer is a success. */
public final class Response {

	private final Request request;
	private final URL url;
	private final RequestHook hook;
	/**
	 * Stays -1 when execute fails or has not run, so isSuccess is false in both cases.
	 */
	private int code = -1;

	public Response(Request request, URL url, RequestHook hook) {
		this.request = request;
		this.url = url;
		this.hook = hook;
	}

	public void execute() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			hook.prepareConnection(connection);
			hook.prepareRequest(connection, request, url);
			code = connection.getResponseCode();
		} catch (IOException e) {
			AppLog.log(e);
		} finally {
			if (connection != null) {
				// The connection is closed whether or not the exchange worked.
				connection.disconnect();
			}
		}
	}

	public boolean isSuccess() {
		return code >= 200 && code < 300;
	}
}
