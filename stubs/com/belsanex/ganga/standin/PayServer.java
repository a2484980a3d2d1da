package com.belsanex.ganga.standin;

import com.belsanex.ganga.utils.IPW;
import com.belsanex.ganga.yijie.pay.CipherUtil;
import com.belsanex.ganga.yijie.pay.PayCommands;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the pay server behind IUtils.REQUEST_SERVER_URL (and WEB_PAY_URL): a loopback
 * HTTP server. At url(): POST carries a ComReq packet (Base64 of CipherUtil key 7: command, then
 * payload) and gets the response packet back; GET ?q= creates an order (PayHelper) and answers
 * {"code":0,"orderid":...}. Orders are kept and never paid. Answers: pay types as a JSON array of
 * "paytype", balance (0 unless setBalance), coin name and rates, the user's orders as recharge
 * records; a coin deduction comes off the balance of the user last asked about, or is refused. More commands: on(reqCmd, command); more pages: addContext(path, handler).
 */
public class PayServer implements HttpHandler, AutoCloseable {

	/** Answers one request packet's payload; the answer's code and text. */
	public interface Command {
		Object[] answer(DataInputStream payload) throws Exception;
	}

	private final HttpServer http;
	private final Map<Integer, Command> commands = new HashMap<>();
	private final Map<String, Long> balances = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int orderSeq;
	private String coinUser;

	public int[] payTypes = {1, 2, 4, 5};
	public String vcName = "coin";
	public long rechargeRate = 10;
	public long consumeRate = 100;
	/** Every order created, as the JSON the client sent plus "orderid" and "paid" (false). */
	public final List<JSONObject> orders = new ArrayList<>();

	public PayServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/paygate", this);
		on(PayCommands.PAY_PARAMS_REQ_CMD, in -> {
			JSONArray a = new JSONArray();
			for (int t : payTypes) {
				a.put(new JSONObject().put("paytype", t));
			}
			return ok(a.toString());
		});
		on(PayCommands.BALANCE_REQ_CMD, in -> {
			String user = readUTF8(in, 2);
			coinUser = user;
			return ok(coinInfo().put("userid", user).put("balance", balance(user)).toString());
		});
		on(PayCommands.VC_OPEN_INFO_REQ_CMD, in -> ok(coinInfo().put("name", vcName).toString()));
		on(PayCommands.RECHARGE_RECORD_REQ_CMD, in -> {
			String user = readUTF8(in, 2);
			JSONArray records = new JSONArray();
			synchronized (orders) {
				for (JSONObject o : orders) {
					if (user.equals(o.optString("userid"))) {
						records.put(new JSONObject().put("orderid", o.getString("orderid"))
								.put("price", o.optInt("price")).put("paid", o.getBoolean("paid")));
					}
				}
			}
			return ok(records.toString());
		});
		// The deduction names only the amount; it comes off the last balance-queried user's coins.
		on(PayCommands.VIRTUAL_COIN_REQUEST, in -> {
			long amount = Long.parseLong(readUTF8(in, 2));
			synchronized (this) {
				long left = balance(coinUser) - amount;
				if (coinUser == null || left < 0) {
					return new Object[] {1, "insufficient balance"};
				}
				setBalance(coinUser, left);
				return ok(new JSONObject().put("userid", coinUser).put("balance", left).toString());
			}
		});
		PayMethodRoutes.install(this);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/paygate";
	}

	public void on(int reqCmd, Command command) {
		commands.put(reqCmd, command);
	}

	public void addContext(String path, HttpHandler handler) {
		http.createContext(path, handler);
	}

	public synchronized void setBalance(String user, long balance) {
		balances.put(user, balance);
	}

	public synchronized long balance(String user) {
		Long b = balances.get(user);
		return b == null ? 0 : b;
	}

	public static Object[] ok(String text) {
		return new Object[] {PayCommands.RESULT_OK, text};
	}

	public static String readUTF8(DataInputStream in, int lenBytes) throws IOException {
		long n = 0;
		for (int i = 0; i < lenBytes; i++) {
			n = n << 8 | in.readUnsignedByte();
		}
		byte[] b = new byte[(int) n];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	private JSONObject coinInfo() throws Exception {
		return new JSONObject().put("vcname", vcName).put("rechargerate", rechargeRate)
				.put("consumerate", consumeRate);
	}

	public void handle(HttpExchange ex) throws IOException {
		byte[] body;
		try {
			if ("GET".equals(ex.getRequestMethod())) {
				body = createOrder(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
			} else {
				body = answer(ex.getRequestBody().readAllBytes());
			}
			body = CipherUtil.encrypt(body, 7, random);
		} catch (Exception e) {
			ex.sendResponseHeaders(400, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private String createOrder(String query) throws Exception {
		String q = query.substring(query.indexOf("q=") + 2);
		byte[] plain = CipherUtil.decrypt(Base64.getUrlDecoder().decode(q), 7);
		JSONObject order = new JSONObject(new String(plain, StandardCharsets.UTF_8));
		synchronized (orders) {
			order.put("orderid", nextOrderId());
			order.put("paid", false);
			orders.add(order);
		}
		return new JSONObject().put("code", 0).put("orderid", order.getString("orderid")).toString();
	}

	/** A new order number. */
	synchronized String nextOrderId() {
		return String.format("SO%d%04d", System.currentTimeMillis(), ++orderSeq);
	}

	private byte[] answer(byte[] request) throws Exception {
		byte[] plain = CipherUtil.decrypt(Base64.getDecoder().decode(new String(request, StandardCharsets.US_ASCII).trim()), 7);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(plain));
		int cmd = in.readUnsignedShort();
		Command c = commands.get(cmd);
		Object[] a = c == null ? new Object[] {1, "unknown command"} : c.answer(in);
		IPW out = new IPW();
		out.writeInt(cmd | 0x8000, 2);
		out.writeU8((Integer) a[0]);
		out.writeUTF8WithLength((String) a[1], 4);
		return out.toByteArray();
	}

	public void close() {
		http.stop(0);
	}
}
