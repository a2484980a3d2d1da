/*
 * Holds the statistics server address. The field is volatile, so a value set on any thread is seen
 * by the message thread; it is null until set.
 */
package com.belsanex.ganga.yj.statistics;

/** Where {@link EventSender} sends the event chunks. */
public final class StatServerConfig {

	private static volatile String serverUrl;

	public static void setServerUrl(String url) {
		serverUrl = url;
	}

	public static String getServerUrl() {
		return serverUrl;
	}
}
