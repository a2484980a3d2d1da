/*
 * payYjGa builds the order request, then runs the network round trip on a new thread. The parser
 * gets exactly one call, and it receives "" whenever building, sending or decrypting fails.
 */
package com.belsanex.ganga.base;

import android.app.Activity;

import com.belsanex.ganga.yijie.pay.Base64Util;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Creates an order at the pay server: the order fields as JSON, encrypted by IUtils.encrypt and
 * Base64-encoded, go as the "q" query of a GET to IUtils.REQUEST_SERVER_URL (IUtils.httpGet, off
 * the UI thread); the answer, decrypted by IUtils.decrypt, goes to the parser on the UI thread.
 */
public class PayHelper {
	private final Activity activity;
	private final PayInfo payInfo;
	private final PayCallbackParser callback;

	public PayHelper(Activity activity, PayInfo payInfo, PayCallbackParser callback) {
		this.activity = activity;
		this.payInfo = payInfo;
		this.callback = callback;
	}

	public void payYjGa() {
		final String url;
		try {
			JSONObject o = new JSONObject();
			o.put("appid", IUtils.getMiddleAppid());
			o.put("channel", IUtils.getChannelId());
			o.put("price", payInfo.price);
			o.put("name", payInfo.productName);
			o.put("desc", payInfo.productDesc);
			o.put("userid", payInfo.userId);
			o.put("appuser", payInfo.appUser);
			o.put("callbackinfo", payInfo.callbackInfo);
			o.put("callbackurl", payInfo.callbackUrl);
			byte[] q = IUtils.encrypt(o.toString().getBytes(StandardCharsets.UTF_8), null);
			// Base64Util's URL-safe, unpadded output avoids characters that would need escaping in
			// the query.
			url = new String(IUtils.REQUEST_SERVER_URL) + "?q=" + Base64Util.encode(q);
		} catch (Exception e) {
			// A failure while building the URL is reported through the parser at once, on the
			// caller's thread.
			callback.parse("");
			return;
		}
		new Thread() {
			@Override
			public void run() {
				byte[] answer = IUtils.httpGet(url);
				// A null answer and a null decrypt result both end up as "", which the parser
				// treats as a failure.
				byte[] plain = answer == null ? null : IUtils.decrypt(answer, null);
				final String json = plain == null ? "" : new String(plain, StandardCharsets.UTF_8);
				// The parser runs on the UI thread, so DoAfter implementations may touch views.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						callback.parse(json);
					}
				});
			}
		}.start();
	}
}
