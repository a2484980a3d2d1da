/*
 * Stand-in for the statistics server behind StatServerConfig.setServerUrl (the real one can't be
 * had): a loopback HTTP server on 127.0.0.1 that answers 200 to each request and keeps its body.
 */
package com.belsanex.ganga.yj.statistics;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocalStatServer {

	/** The bodies received, in order. */
	public final List<byte[]> received = new CopyOnWriteArrayList<byte[]>();
	private final HttpServer server;

	public LocalStatServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				received.add(in.readAllBytes());
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}
}
