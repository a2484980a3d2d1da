package com.belsanex.ganga.standin;

import com.belsanex.ganga.yijie.pay.CipherUtil;
import com.belsanex.ganga.yijie.pay.PayCommands;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * The pay server stand-in's answers for the pay methods: the Alipay order request (signs the order,
 * giving an empty trade number an order number of its own) and the web-pay page at
 * webPayUrl(server)/pay/1/q/QUERY/, whose key confirms the query's time (tag 3) and whose
 * buttons call sfpapi.notify (submitted, never paid) and sfpapi.finish with code 1 (cancelled).
 */
public final class PayMethodRoutes {
	static void install(final PayServer server) {
		final KeyPair keys;
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			keys = g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		server.on(PayCommands.ORDER_REQUEST, in -> {
			String order = PayServer.readUTF8(in, 2);
			order = order.replace("out_trade_no=\"\"", "out_trade_no=\"" + server.nextOrderId() + "\"");
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(keys.getPrivate());
			s.update(order.getBytes(StandardCharsets.UTF_8));
			String sign = URLEncoder.encode(Base64.getEncoder().encodeToString(s.sign()), "UTF-8");
			return PayServer.ok(order + "&sign=\"" + sign + "\"&sign_type=\"RSA\"");
		});
		server.addContext("/webpay/pay/1/q/", ex -> {
			byte[] body;
			try {
				String path = ex.getRequestURI().getPath();
				String q = path.substring("/webpay/pay/1/q/".length()).replace("/", "");
				Map<Integer, byte[]> f = fields(CipherUtil.decrypt(Base64.getUrlDecoder().decode(q), 7));
				String key = key(new DataInputStream(new ByteArrayInputStream(f.get(3))).readLong());
				String fee = new String(f.get(14), StandardCharsets.UTF_8);
				body = ("<html><head><title>支付</title></head><body><div>"
						+ new String(f.get(15), StandardCharsets.UTF_8) + " " + fee + "</div>"
						+ "<button onclick=\"sfpapi.notify('" + key + "'," + fee + ")\">支付</button>"
						+ "<button onclick=\"sfpapi.finish('" + key + "',1)\">取消</button></body></html>")
						.getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				ex.sendResponseHeaders(400, -1);
				ex.close();
				return;
			}
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
	}

	public static String webPayUrl(PayServer server) {
		return server.url().replace("/paygate", "/webpay");
	}

	/** The query's fields by tag: magic, count, then per field a tag, a two-byte length, the value. */
	private static Map<Integer, byte[]> fields(byte[] packet) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet));
		if (in.readInt() != 303692378) {
			throw new IllegalArgumentException("not a pay query");
		}
		Map<Integer, byte[]> f = new HashMap<>();
		for (int n = in.readInt(); n > 0; n--) {
			int tag = in.readUnsignedByte();
			byte[] v = new byte[in.readUnsignedShort()];
			in.readFully(v);
			f.put(tag, v);
		}
		return f;
	}

	/** Key of the page: no JSON, then the signed part: magic, two fields (code 0, time). */
	private static String key(long time) throws Exception {
		ByteArrayOutputStream part = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(part);
		d.writeInt(-89828151);
		d.write(2);
		d.write(2);
		d.writeShort(4);
		d.writeInt(0);
		d.write(4);
		d.writeShort(8);
		d.writeLong(time);
		ByteArrayOutputStream key = new ByteArrayOutputStream();
		key.write(0);
		key.write(part.size());
		part.writeTo(key);
		byte[] sealed = CipherUtil.encrypt(key.toByteArray(), 7, new SecureRandom());
		return Base64.getUrlEncoder().withoutPadding().encodeToString(sealed);
	}
}
