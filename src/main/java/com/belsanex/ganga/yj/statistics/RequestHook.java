/*
 * Response.execute calls prepareConnection before prepareRequest. An IOException from either one
 * ends that exchange without an answer code.
 */
package com.belsanex.ganga.yj.statistics;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sets up a {@link Response}'s connection, then writes its request. */
public interface RequestHook {

	void prepareConnection(HttpURLConnection connection) throws IOException;

	void prepareRequest(HttpURLConnection connection, Request request, URL url) throws IOException;
}
