/*
 * Downloads one URL on a background thread and reports progress to an OnHttpTransListener; it can
 * also post a byte array or a file. startDownload stores the URL, resume offset, ETag and buffer
 * size, then starts the thread. run builds a client and a request, follows redirects, checks the
 * status, passes the headers to onResponse and each chunk to onData. Failed attempts are retried
 * through retryWithDelay. cancel sets a volatile flag and aborts the shared request, and run
 * checks that flag between steps. The finally block of run calls one of onCancel, onFinish or
 * onError.
 */
package com.iflytek.thirdparty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * startDownload writes the fields below before start(), and the worker thread reads them in run.
 */
final class HttpTransferThread extends Thread {
	private String url;
	private HttpHost proxy;
	private Credentials credentials;
	/**
	 * Volatile so the worker thread sees a flag set by cancel() from another thread.
	 */
	private volatile boolean cancelled;
	/**
	 * Retry limit checked by retryWithDelay; at 0 the first failure makes attempts 1, and 1 < 0 is
	 * false, so no retry happens.
	 */
	private int maxRetries = 0;
	private int retryDelayMs = 1000;
	private HttpClient client;
	private HttpRequestBase request;
	private byte[] postData;
	private File file;
	private int requestType;
	private int bufferSize;
	/**
	 * Counts failures across all retries of one transfer; startDownload resets it.
	 */
	private int attempts;
	private String etag;
	/**
	 * Byte offset the caller already holds; a value above 0 makes the GET a ranged request that
	 * must answer 206.
	 */
	private long rangeStart;
	private int redirectCount;
	private OnHttpTransListener listener;

	/**
	 * run calls the listener without null checks, so a null listener is rejected here.
	 */
	public HttpTransferThread(OnHttpTransListener listener) {
		this.listener = listener;
		if (listener == null) {
			throw new NullPointerException(
					"the OnHttpTransListener object can not be null");
		}
	}

	/**
	 * Keeps only the lower-cased media type, e.g. "Text/HTML; charset=UTF-8" gives "text/html";
	 * null input causes an NPE that is caught, so it returns null.
	 */
	private String parseMimeType(String contentType) {
		String type;
		try {
			type = contentType.trim().toLowerCase(Locale.ENGLISH);
			int semicolonIndex = type.indexOf(';');
			if (semicolonIndex != -1) {
				type = type.substring(0, semicolonIndex);
			}
		} catch (NullPointerException npe) {
			return null;
		}
		return type;
	}

	private void startRequest() {
		if (!isAlive()) {
			start();
		} else {
			HttpLog.log("startRequest isAlive");
		}
	}

	/**
	 * Turns off automatic redirects so run can follow and count them itself, and sets 20 s connect
	 * and read timeouts; this method always returns 0.
	 */
	private int createHttpClient() {
		final HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
		HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
		HttpConnectionParams.setSoTimeout(httpParams, 20000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		HttpClientParams.setRedirecting(httpParams, false);
		HttpProtocolParams.setUserAgent(httpParams, "Android/SpeechService");

		/* Setup the schemes supported */
		final SchemeRegistry supportedSchemes = new SchemeRegistry();
		supportedSchemes.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		supportedSchemes.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		final ClientConnectionManager ccm = new ThreadSafeClientConnManager(
				httpParams, supportedSchemes);
		DefaultHttpClient client = new DefaultHttpClient(ccm, httpParams);

		/* Add the proxy configuration if the proxy is set */
		if (proxy != null) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);
		}

		/* Set the credentials of the servers */
		if (credentials != null) {
			client.getCredentialsProvider().setCredentials(AuthScope.ANY,
					credentials);
		}

		this.client = client;

		return 0;
	}

	/**
	 * Builds the request from requestType: 1 is a GET, 2 posts postData, and any other value posts
	 * the file as a non-chunked gzip body of known length; a missing file returns 20010. It runs
	 * again after each redirect with the new url.
	 */
	private int createRequest() {
		HttpRequestBase request = null;
		if (requestType == 1) {
			final HttpGet getRequest = new HttpGet(url);
			/* set the range parameter only when the range start is > 0 */
			if (rangeStart > 0) {
				/*
				 * Send the etag in an "If-Match" header when it is known
				 */
				if (etag != null) {
					getRequest.addHeader("If-Match", etag);
				}
				// Open-ended range, e.g. rangeStart 1000 sends "bytes=1000-".
				getRequest.addHeader("Range", "bytes=" + rangeStart + "-");
				HttpLog.log("HttpClient RANGE" + "bytes=" + rangeStart);
			}
			request = getRequest;
		} else {
			final HttpPost postRequest = new HttpPost(url);

			try {
				if (requestType == 2) {
					postRequest.setEntity(new ByteArrayEntity(postData));
				} else {
					InputStreamEntity entity = new InputStreamEntity(
							new FileInputStream(file), file.length());
					entity.setContentType("application/x-gzip");
					entity.setChunked(false);
					postRequest.setEntity(entity);
				}
			} catch (FileNotFoundException e) {
				return 20010;
			}

			request = postRequest;
		}
		this.request = request;
		return 0;
	}

	/**
	 * Counts the failure, then sleeps retryDelayMs and returns true while attempts stays below
	 * maxRetries; an interrupt only cuts the sleep short.
	 */
	private boolean retryWithDelay() {
		attempts++;
		if (attempts < maxRetries) {
			try {
				sleep(retryDelayMs);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	/**
	 * Aborting the request makes a blocking execute or read on the worker thread fail, so run
	 * reaches one of its cancelled checks without waiting on the network.
	 */
	public void cancel() {
		cancelled = true;
		if ((request != null) && !request.isAborted()) {
			request.abort();
		}
	}

	public void startDownload(String url, long rangeStart, String etag,
			int bufferSize) {
		this.requestType = 1;
		this.url = url;
		this.bufferSize = bufferSize;
		this.rangeStart = rangeStart;
		attempts = 0;
		redirectCount = 0;
		this.etag = etag;
		startRequest();
	}

	@Override
	public void run() {
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		int responseCode = -1;
		int error = -1;
		// code of the previous failed attempt, reported on cancel or unexpected failure
		int lastError = -1;
		InputStream inputStream = null;
		HttpResponse response = null;
		try {
			final byte[] buffer = new byte[bufferSize];
			// Starts at the resume offset so that the final check compares against the total file
			// size, not just this response.
			long downloadedBytes = rangeStart;
			error = createHttpClient();
			if (error != 0)
				return;
			error = createRequest();
			if (error != 0)
				return;
			mainloop: for (;;) {
				if (cancelled) {
					error = lastError;
					break mainloop;
				}
				// Preset so that breaking out after the retries are used up reports 20003.
				error = 20003;

				try {
					response = client.execute(request);
				} catch (Exception e) {
					request.abort();
					if (retryWithDelay()) {
						lastError = 20003;
						continue;
					}
					break mainloop;
				}
				// check if the download has been cancelled
				if (cancelled) {
					request.abort();
					error = lastError;
					break mainloop;
				}

				final boolean isResume = rangeStart > 0;

				responseCode = response.getStatusLine().getStatusCode();
				// Redirects are handled here because createHttpClient turned them off; more than
				// 20 end the transfer with 20003.
				if ((responseCode == HttpStatus.SC_MOVED_PERMANENTLY) || (responseCode == HttpStatus.SC_MOVED_TEMPORARILY)
						|| (responseCode == HttpStatus.SC_SEE_OTHER) || (responseCode == HttpStatus.SC_TEMPORARY_REDIRECT)) {

					redirectCount++;
					if (redirectCount > 20) {
						request.abort();
						error = 20003;
						HttpLog.log("request redirection overflow");
						break mainloop;
					}

					final Header header = response
							.getFirstHeader("Location");
					if (header != null) {

						try {
							URI base = new URI(url);
							URI newUri = new URI(header.getValue());

							// A relative Location is resolved against the current url, e.g. path
							// /a/b with Location "c" gives /a/c.
							final URI newUrl = base.resolve(newUri);

							url = newUrl.toString();
						} catch (final URISyntaxException ex) {
							request.abort();
							error = 20004;
							break mainloop;
						}
						request.abort();
						// The new request keeps the same Range and If-Match headers, because
						// rangeStart and etag do not change.
						error = createRequest();
						if (error != 0) {
							break mainloop;
						}
						continue;
					}

					request.abort();
					error = 20004;
					break mainloop;
				}

				if (((!isResume) && (responseCode != HttpStatus.SC_OK))
						|| (isResume && (responseCode != HttpStatus.SC_PARTIAL_CONTENT))) {
					// HTTP errors are encoded as 12000 plus the status, e.g. 404 gives 12404.
					error = 12000 + responseCode;
					request.abort();
					if (retryWithDelay()) {
						lastError = error;
						continue;
					}
					break mainloop;
				}

				String contentDisposition = null;
				final Header headerContentDisposition = response
						.getFirstHeader("Content-Disposition");
				if (headerContentDisposition != null) {
					contentDisposition = headerContentDisposition
							.getValue();
				}

				String contentLocation = null;
				final Header headerContentLocation = response
						.getFirstHeader("Content-Location");
				if (headerContentLocation != null) {
					contentLocation = headerContentLocation.getValue();
				}

				String contentType = null;
				final Header headerContentType = response
						.getFirstHeader("Content-Type");
				if (headerContentType != null) {
					contentType = parseMimeType(headerContentType.getValue());
					HttpLog.log("Http Response Content-Type:" + contentType);
				}

				String contentLength = null;
				final Header headerContentLength = response
						.getFirstHeader("Content-Length");
				if (headerContentLength != null) {
					contentLength = headerContentLength.getValue();
				}

				String responseEtag = null;
				final Header headerEtag = response
						.getFirstHeader("ETag");
				if (headerEtag != null) {
					responseEtag = headerEtag.getValue();
				}
				// The expected total is Content-Length plus the offset, e.g. 500 bytes sent from
				// offset 1000 gives 1500. With no Content-Length and no offset it stays 0 and
				// fails with 20004. A value that does not parse throws out to the outer catch.
				long length = 0;
				if (contentLength != null) {
					length = Long.parseLong(contentLength);
				}

				if (downloadedBytes > 0) {
					length += downloadedBytes;
				}

				if (length <= 0) {
					error = 20004;
					request.abort();
					break mainloop;
				}

				if (cancelled) {
					request.abort();
					error = lastError;
					break mainloop;
				}

				// The listener can reject the response by returning nonzero, and that code becomes
				// the reported error.
				error = listener.onResponse(length, contentType, url,
						responseEtag, contentDisposition,
						contentLocation);
				if (cancelled) {
					request.abort();
					error = lastError;
					break mainloop;
				}

				if (error != 0) {
					request.abort();
					break mainloop;
				}

				try {
					inputStream = response.getEntity().getContent();
					if (cancelled) {
						request.abort();
						error = lastError;
						break mainloop;
					}

					int actualReadBytes;
					// Each chunk goes to onData before the next read, and only accepted chunks are
					// added to downloadedBytes.
					while (true) {
						actualReadBytes = inputStream.read(buffer);
						if (cancelled) {
							request.abort();
							error = lastError;
							break mainloop;
						}

						if (actualReadBytes == -1)
							break;

						error = listener.onData(buffer, actualReadBytes);
						if (error == 0) {
							downloadedBytes += actualReadBytes;
							if (cancelled) {
								request.abort();
								error = lastError;
								break mainloop;
							}
							continue;
						}
						// A nonzero onData code is reported as is, unless a cancel came in
						// meanwhile, in which case lastError is reported.
						if (!cancelled) {
							request.abort();
							break mainloop;
						}

						error = lastError;
						request.abort();
						break mainloop;
					}
					// The stream ended early or ran long compared with the expected total, so the
					// transfer is reported as failed with 20004.
					if (downloadedBytes != length) {
						error = 20004;
						request.abort();
						break mainloop;
					}
				} catch (IOException ioException) {
					// A read failure mid-stream is retried like a connection failure, by running
					// the same request again.
					error = 20003;
					request.abort();
					if (retryWithDelay()) {
						lastError = 20003;
						continue;
					}

					break mainloop;
				} finally {
					if (inputStream != null)
						try {
							inputStream.close();
						} catch (IOException closeException) {
						}
				}
				// Leaves the loop after a complete, length-checked download, with error still 0
				// from the last onData.
				break;
			}

		} catch (Throwable t) {
			// Unexpected throwables report the previous attempt's code through onError in finally,
			// and are then rethrown.
			error = lastError;
			throw t;
		} finally {
			HttpLog.log("HttpClients", "finally | mCancel = " + this.cancelled
					+ " code=" + error);
			// shutdown the client
			if (client != null) {
				// Shutting down the connection manager releases its pooled connections, and the
				// client is dropped.
				client.getConnectionManager().shutdown();
				client = null;
			}

			try {
				// Cancellation takes priority over success or error, and any exception from a
				// listener callback is caught here so it does not leave the thread.
				if (cancelled) {
					listener.onCancel();
				} else if (error == 0) {
					listener.onFinish();
				} else {
					listener.onError(error);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
