/*
 * Tests HttpTransferThread downloads against a small loopback HTTP server. serve answers each
 * request with a raw response string built from the request head, and keeps those heads for
 * assertions. download starts a transfer with a Recorder listener and waits until one of its end
 * callbacks (finish, cancel or error) opens the latch; errors show as "error N". The cases cover a
 * full body, a ranged resume, redirects, HTTP status errors, a short body, a missing length, a
 * cancel and a refused connection.
 */
package com.iflytek.thirdparty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTransferThreadTest {
	private ServerSocket server;
	private final List<String> requests = new CopyOnWriteArrayList<>();

	/** Answers each request on a loopback port with the raw response the function gives. */
	private String serve(Function<String, String> answer) throws Exception {
		// Port 0 picks a free port; the backlog is 5 and only loopback connections are accepted.
		server = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			// The loop ends when close() in @After closes the socket: accept then throws and the
			// thread returns.
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					InputStream in = s.getInputStream();
					ByteArrayOutputStream head = new ByteArrayOutputStream();
					// Reads one byte at a time up to the blank line that ends the head. Request
					// bodies are never read, which is enough for GETs.
					while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
						int b = in.read();
						// If the stream ends before the blank line, whatever arrived is recorded
						// as the head.
						if (b < 0) break;
						head.write(b);
					}
					String request = head.toString("ISO-8859-1");
					requests.add(request);
					OutputStream out = s.getOutputStream();
					// ISO-8859-1 writes one byte per char, so for ASCII bodies the char count used
					// as Content-Length equals the byte count.
					out.write(answer.apply(request).getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
				} catch (Exception e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return "http://127.0.0.1:" + server.getLocalPort();
	}

	private static String response(String status, String headers, String body) {
		// Each header passed in already ends in CRLF, and the extra CRLF here ends the head. For
		// example, response("404 Not Found", "Content-Length: 0\r\n", "") sends an empty body.
		return "HTTP/1.1 " + status + "\r\nConnection: close\r\n" + headers + "\r\n" + body;
	}

	private static String ok(String body) {
		// Content-Length is the body's char count, so "hello world" gives 11.
		return response("200 OK", "Content-Type: text/plain; charset=utf-8\r\nETag: \"e1\"\r\nContent-Length: "
				+ body.length() + "\r\n", body);
	}

	/** Records what the thread reports; cancels from onResponse when asked to. */
	static class Recorder implements OnHttpTransListener {
		/**
		 * Opened exactly once, by whichever end callback runs first.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
		String end;
		long length;
		String type, url, etag;
		HttpTransferThread thread;
		boolean cancelOnResponse;

		public int onResponse(long length, String contentType, String url, String etag, String disposition,
				String location) {
			this.length = length;
			this.type = contentType;
			this.url = url;
			this.etag = etag;
			// Cancelling inside onResponse happens before any data is delivered, so the cancel
			// test expects an empty body.
			if (cancelOnResponse) thread.cancel();
			return 0;
		}

		public int onData(byte[] buffer, int len) {
			data.write(buffer, 0, len);
			return 0;
		}

		public void onCancel() { finish("cancel"); }
		public void onFinish() { finish("finish"); }
		public void onError(int error) { finish("error " + error); }

		private void finish(String how) {
			end = how;
			done.countDown();
		}
	}

	private Recorder download(String url, long rangeStart, boolean cancel) throws Exception {
		Recorder r = new Recorder();
		r.cancelOnResponse = cancel;
		r.thread = new HttpTransferThread(r);
		// The ETag "e1" is sent as If-Match only when resuming (rangeStart > 0); the last
		// argument, 4, is passed as given.
		r.thread.startDownload(url, rangeStart, rangeStart > 0 ? "\"e1\"" : null, 4);
		// A transfer with no end callback within 20 s fails with this message.
		assertTrue("transfer ended", r.done.await(20, TimeUnit.SECONDS));
		return r;
	}

	@After
	public void close() throws Exception {
		if (server != null) server.close();
	}

	@Test
	public void downloadDeliversTheBodyAndFinishes() throws Exception {
		String base = serve(req -> ok("hello world"));
		Recorder r = download(base + "/file", 0, false);
		assertEquals("finish", r.end);
		assertEquals("hello world", r.data.toString("UTF-8"));
		assertEquals(11, r.length);
		// The reported content type drops the charset parameter: "text/plain; charset=utf-8"
		// becomes "text/plain".
		assertEquals("text/plain", r.type);
		assertEquals("\"e1\"", r.etag);
		assertTrue(requests.get(0).startsWith("GET /file "));
	}

	@Test
	public void resumeAsksForTheRestAndNeedsPartialContent() throws Exception {
		String base = serve(req -> req.contains("/partial")
				? response("206 Partial Content", "Content-Length: 3\r\n", "def")
				: ok("abcdef"));
		Recorder r = download(base + "/partial", 3, false);
		assertEquals("finish", r.end);
		// The reported length is the whole file: range start 3 plus Content-Length 3 gives 6.
		assertEquals(6, r.length);
		assertEquals("def", r.data.toString("UTF-8"));
		assertTrue(requests.get(0).contains("Range: bytes=3-"));
		assertTrue(requests.get(0).contains("If-Match: \"e1\""));

		// Answering a range request with 200 instead of 206 is an error. Here 12200, and 12404
		// further down, end in the HTTP status.
		assertEquals("error 12200", download(base + "/whole", 3, false).end);
	}

	@Test
	public void redirectIsFollowedAndStatusErrorsAreReported() throws Exception {
		String base = serve(req -> req.startsWith("GET /old") ? response("302 Found", "Location: /new\r\nContent-Length: 0\r\n", "")
				: req.startsWith("GET /new") ? ok("moved") : response("404 Not Found", "Content-Length: 0\r\n", ""));
		Recorder r = download(base + "/old", 0, false);
		assertEquals("finish", r.end);
		assertEquals("moved", r.data.toString("UTF-8"));
		// The URL given to onResponse is the one reached after the redirect, not the one
		// requested.
		assertEquals(base + "/new", r.url);

		assertEquals("error 12404", download(base + "/missing", 0, false).end);
	}

	@Test
	public void shortBodyMissingLengthAndCancelEndTheTransfer() throws Exception {
		// The announced length is read from the header; a chunked body of 3 bytes ends the stream early.
		String base = serve(req -> req.startsWith("GET /short")
				? response("200 OK", "Content-Length: 10\r\nTransfer-Encoding: chunked\r\n", "3\r\nabc\r\n0\r\n\r\n")
				: req.startsWith("GET /cut") ? response("200 OK", "Content-Length: 10\r\n", "abc")
				: req.startsWith("GET /nolength") ? "HTTP/1.1 200 OK\r\nConnection: close\r\n\r\nbody" : ok("data"));
		assertEquals("error 20004", download(base + "/short", 0, false).end);
		// A body with no Content-Length header ends in the same error as the short chunked body.
		assertEquals("error 20004", download(base + "/nolength", 0, false).end);
		// A connection closed before the announced length is a read failure, not retried by default.
		assertEquals("error 20003", download(base + "/cut", 0, false).end);

		// Any path other than the named ones gets ok("data"), but the cancel stops the transfer
		// before those bytes are passed on.
		Recorder cancelled = download(base + "/any", 0, true);
		assertEquals("cancel", cancelled.end);
		assertArrayEquals(new byte[0], cancelled.data.toByteArray());
	}

	@Test
	public void unreachableServerEndsInConnectError() throws Exception {
		// Binding and then closing gives a port that nothing listens on, so the connect is
		// refused. That ends in 20003, the same code as a cut-off read.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		assertEquals("error 20003", download("http://127.0.0.1:" + port + "/", 0, false).end);
	}
}
