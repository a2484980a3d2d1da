/*
 * Singleton that turns the pay map into Alipay order fields and then into the key="value" order
 * string. It also holds static md5, resource lookup and RC4 helpers. prepare has to run before
 * createOrder(orderRequest) and before AlipayOrderCallback reads out_trade_no, because all three
 * share one map, which each prepare clears and refills.
 */
package com.belsanex.ganga.yijie.pay;

import android.content.Context;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the Alipay order of SFPayInterface.pay (type 8) and holds the small helpers IUtils
 * uses: md5, string lookup by name and the keyed cipher.
 */
public final class AlipayOrderHelper {
	/**
	 * Created on first use by getInstance, under the class lock.
	 */
	private static AlipayOrderHelper instance;

	/** Order fields, in the order they go into the order string. */
	public Map<String, String> orderRequest = new LinkedHashMap<String, String>();

	public static synchronized AlipayOrderHelper getInstance() {
		if (instance == null) {
			instance = new AlipayOrderHelper();
		}
		return instance;
	}

	/** Fills the order fields from the pay map (@ORDER, @DESC, @CHARGE in fen, @CALLBACKURL;
	 * an absent key gives ""). */
	public void prepare(Map payInfo) {
		// Clearing first keeps keys from an earlier order out of this one.
		orderRequest.clear();
		int fen = AppInfo.charge(payInfo);
		orderRequest.put("out_trade_no", AppInfo.text(payInfo, "@ORDER"));
		orderRequest.put("subject", AppInfo.text(payInfo, "@DESC"));
		orderRequest.put("body", AppInfo.text(payInfo, "@DESC"));
		// Locale.US keeps the dot as the decimal separator: 1999 fen gives "19.99" and 5 gives
		// "0.05".
		orderRequest.put("total_fee", String.format(java.util.Locale.US, "%d.%02d", fen / 100, fen % 100));
		orderRequest.put("notify_url", AppInfo.text(payInfo, "@CALLBACKURL"));
		orderRequest.put("service", "mobile.securitypay.pay");
		orderRequest.put("_input_charset", "utf-8");
	}

	/** Joins the fields as key="value" pairs separated by '&', the Alipay order form. */
	public String createOrder(Map<String, String> request) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : request.entrySet()) {
			// Every entry after the first gets a leading '&', and an empty map gives "".
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Example: out_trade_no=A1 followed by subject=Gem gives
			// out_trade_no="A1"&subject="Gem".
			sb.append(e.getKey()).append("=\"").append(e.getValue()).append('"');
		}
		return sb.toString();
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, a null s included, gives "" instead of throwing.
			return "";
		}
	}

	/** The string resource of this name in the app's package. */
	public static String getString(Context context, String name) {
		// getIdentifier returns 0 for an unknown name, and getString(0) then throws
		// Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(name, "string",
				context.getPackageName()));
	}

	/** RC4 with the given key; decrypt is the same stream. */
	public static byte[] encrypt(byte[] data, byte[] key) {
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		// Key scheduling shuffles the identity permutation with the key bytes, repeating the key
		// cyclically. A zero-length key makes i % key.length throw ArithmeticException.
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
			int t = s[i]; s[i] = s[j]; s[j] = t;
		}
		byte[] out = new byte[data.length];
		// Each output byte is the input byte XORed with the next keystream byte. Output is as long
		// as the input, and applying the same key twice restores the data.
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xFF;
			j = (j + s[i]) & 0xFF;
			int t = s[i]; s[i] = s[j]; s[j] = t;
			out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xFF]);
		}
		return out;
	}

	public static byte[] decrypt(byte[] data, byte[] key) {
		// Decryption reruns the same keystream, because XOR undoes itself.
		return encrypt(data, key);
	}
}
