/*
 * Base class for request hooks whose two RequestHook callbacks do nothing, so subclasses override
 * only the stage they need: connection setup or per-request preparation for a URL. It also holds
 * string constants, each computed by Utils.decode once during class initialisation.
 */
package com.belsanex.ganga.yj.statistics;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class BaseRequest implements RequestHook {
	public static final String encodedText_a3 = Utils.decode(new byte[] {});

	public static final String encodedText_b = Utils.decode(new byte[] {});

	static {
		// The return values are discarded; static initialisers run in textual order, so these two
		// calls execute after encodedText_b and before encodedText_c.
		Utils.decode(new byte[] {});
		Utils.decode(new byte[] {});
	}

	public static final String encodedText_c = Utils.decode(new byte[] {});

	public static final String encodedText_d = Utils.decode(new byte[] {});

	public static final String encodedText_e = Utils.decode(new byte[] {});

	public static final String encodedText_f = Utils.decode(new byte[] {});

	public static final String encodedText_g = Utils.decode(new byte[] {});

	public static final String encodedText_h = Utils.decode(new byte[] {});

	public static final String encodedText_i = Utils.decode(new byte[] {});

	public static final String encodedText_j = Utils.decode(new byte[] {});

	public static final String encodedText_k = Utils.decode(new byte[] {});

	public static final String encodedText_l = Utils.decode(new byte[] {});

	public BaseRequest() {
	}

	/**
	 * Empty default, inherited unchanged by subclasses that need no connection setup.
	 */
	@Override
	public void prepareConnection(HttpURLConnection connection)
			throws IOException {
	}

	@Override
	public void prepareRequest(HttpURLConnection connection,
			Request request, URL url) throws IOException {
		
	}
}
