/*
 * Drives YijiePayCenter end to end: orders and queries go to PayServer, and the game activity
 * starts YijiePayActivity, YijieRechargeActivity or CurrencyRechargeActivity. The test builds each
 * screen from the started Intent and clicks its views, found by resource name through
 * YijiePayManager.getIdRes. Listener answers land in got as "code:text": 7 carries the new order
 * id, 5 and 6 come from the pay methods, and 8 means no answer. YijiePayManager is a singleton
 * shared across tests, so setUp clears its listener. Prices are in cents, so 600 shows as 6.00.
 */
package com.belsanex.ganga.yijiepay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.belsanex.ganga.base.*;
import com.belsanex.ganga.activity.UPPay;
import com.belsanex.ganga.standin.PayServer;
import com.belsanex.ganga.yijiepay.activity.*;
import com.belsanex.ganga.yijie.pay.PayMethodsTest;
import com.belsanex.ganga.yj.gangapay.YijiePayManager;
import com.hsifwons.agnag.online.wx.api.WXPluginHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PayCentreTest {
	PayServer server;
	Activity game;
	final List<String> got = new ArrayList<>();
	final YijiePayListener rec = (code, text) -> got.add(code + ":" + text);

	@Before
	public void setUp() throws Exception {
		server = new PayServer();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// Here the request server and the web pay address are both the same loopback server.
		SFOnlinePayHelper.init(game, server.url(), server.url(), "1");
		// Clears the singleton's listener so a previous test's rec receives no answers from this
		// one.
		YijiePayManager.getInstance().listener = null;
	}

	@After
	public void tearDown() {
		server.close();
	}

	void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	<T extends View> T view(Activity a, String name) {
		return a.findViewById(YijiePayManager.getIdRes(a, name));
	}

	Intent started() {
		return shadowOf(game.getApplication()).getNextStartedActivity();
	}

	YijiePayInfo info(String user, int price) {
		YijiePayInfo p = new YijiePayInfo();
		p.userId = user;
		p.accountName = "acc";
		p.productName = "gem";
		p.productPrice = price;
		p.vcName = "coin";
		return p;
	}

	/** The Alipay and WeChat plug-in tabs of a pay screen pay the order (Alipay: unpaid, 5). */
	void alipayAndWechatTabsPay(Activity screen, String orderId) throws Exception {
		// Clearing first makes the Alipay answer got.get(0).
		got.clear();
		view(screen, "alipay_app_btn").performClick();
		await(() -> !got.isEmpty());
		assertTrue(got.get(0), got.get(0).startsWith("5:") && got.get(0).contains("out_trade_no=\"" + orderId + "\""));
		// The WeChat button hands over the order only once the plug-in is installed;
		// WXPluginHelper.lastOrderId records the order id it received.
		PayMethodsTest.installWxPlugin(game);
		view(screen, "wechat_btn").performClick();
		assertEquals(orderId, WXPluginHelper.lastOrderId);
	}

	/** Pay: pay types, order (7 and its id), one tab per type, back 5, each tab pays that order. */
	@Test
	public void payOpensTabsAndPays() throws Exception {
		assertEquals(server.url(), new String(IUtils.REQUEST_SERVER_URL)); // init's server address is the request server
		// The server offers pay types 1, 2, 4 and 5; the screen gets a tab for each.
		server.payTypes = new int[] {1, 2, 4, 5};
		YijiePayCenter.setPayListener(game, rec);
		YijiePayCenter.pay(game, info("u1", 600));
		await(() -> !got.isEmpty());
		JSONObject order = server.orders.get(0);
		// The first answer is 7 with the id of the order the server made, which also recorded the
		// price of 600.
		assertEquals("7:" + order.getString("orderid"), got.get(0));
		assertEquals(600, order.getInt("price"));
		Intent i = started();
		assertEquals(YijiePayActivity.class.getName(), i.getComponent().getClassName());
		YijiePayActivity pay = Robolectric.buildActivity(YijiePayActivity.class, i).setup().get();
		TabHost tabs = view(pay, "tabhost");
		assertNotNull(shadowOf(tabs).getSpecByTag("tab1"));
		assertNotNull(shadowOf(tabs).getSpecByTag("tab2"));
		assertEquals(View.VISIBLE, view(pay, "uppay_bar").getVisibility());
		// 600 cents / 100, shown with two decimals, gives "¥ 6.00".
		assertEquals("¥ 6.00", ((TextView) view(pay, "uppay_info").findViewById(YijiePayManager.getIdRes(pay, "price"))).getText().toString());
		view(pay, "uppay_btn").performClick();
		Intent up = started();
		assertEquals(UPPay.class.getName(), up.getComponent().getClassName());
		assertEquals(600, up.getIntExtra("@CHARGE", 0));
		// The UPPay intent carries type 16 (0x10), the branch PayMethodsTest opens, with the full
		// charge and order id.
		assertEquals(16, up.getIntExtra("@TYPE", 0));
		assertEquals(order.getString("orderid"), up.getStringExtra("@ORDER"));
		alipayAndWechatTabsPay(pay, order.getString("orderid"));
		// Back on the pay screen reports 5 with empty text.
		pay.onBackPressed();
		assertEquals("5:", got.get(got.size() - 1));
	}

	/** Recharge screen: the typed amount is charged, empty or zero only shows the toast. */
	@Test
	public void rechargeChargesTypedAmount() throws Exception {
		server.payTypes = new int[] {1, 2, 4, 5};
		YijiePayCenter.setPayListener(game, rec);
		YijiePayCenter.recharge(game, info("u2", 600));
		await(() -> !got.isEmpty());
		// Server order ids start with "SO".
		assertTrue(got.get(0).startsWith("7:SO"));
		YijieRechargeActivity r = Robolectric.buildActivity(YijieRechargeActivity.class, started()).setup().get();
		EditText web = view(r, "alipay_info").findViewById(YijiePayManager.getIdRes(r, "price_input"));
		EditText up = view(r, "uppay_info").findViewById(YijiePayManager.getIdRes(r, "price_input"));
		// The 600-cent price is prefilled as "6.00".
		assertEquals("6.00", up.getText().toString());
		web.setText("");
		view(r, "alipay_btn").performClick();
		assertEquals("支付金额需要大于0", ShadowToast.getTextOfLatestToast());
		// "0" is refused like an empty field: a second toast is shown and no activity starts.
		up.setText("0");
		view(r, "uppay_btn").performClick();
		assertNull(started());
		assertEquals(2, ShadowToast.shownToastCount());
		up.setText("12.5");
		// Idling 2 s lets the one-second guard against repeated clicks expire before the next
		// press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		view(r, "uppay_btn").performClick();
		Intent upPay = started();
		// "12.5" is charged as 1250 cents.
		assertEquals(1250, upPay.getIntExtra("@CHARGE", 0));
		// substring(2) strips the "7:" prefix, leaving the order id.
		assertEquals(got.get(0).substring(2), upPay.getStringExtra("@ORDER"));
		view(r, "uppay_btn").performClick(); // within a second: ignored
		assertNull(started());
		alipayAndWechatTabsPay(r, got.get(0).substring(2));
	}

	/** Recharge screen where the decimal separator is a comma: the prefilled amount is paid as it stands. */
	@Test
	public void rechargePrefillPaysUnderCommaLocale() {
		Locale before = Locale.getDefault();
		// Under Locale.GERMANY decimals are written with a comma, yet the prefilled amount must
		// still be charged as 600.
		Locale.setDefault(Locale.GERMANY);
		try {
			Intent i = new Intent(game, YijieRechargeActivity.class);
			// PAY_PARAMS is a JSON array of objects with a paytype; type 5 alone is enough to show
			// the uppay button.
			i.putExtra("PAY_PARAMS", "[{\"paytype\":5}]");
			i.putExtra("PRODUCT_PRICE", 600);
			YijieRechargeActivity r = Robolectric.buildActivity(YijieRechargeActivity.class, i).setup().get();
			view(r, "uppay_btn").performClick();
			assertEquals(600, started().getIntExtra("@CHARGE", 0));
		} finally {
			Locale.setDefault(before);
		}
	}

	/** Coin recharge: balance, rate, radios and amount grid, then pay with the chosen amount and method. */
	@Test
	public void virtualCoinRechargeScreen() throws Exception {
		server.setBalance("u3", 42);
		YijiePayCenter.rechargeVirtualcoin(game, info("u3", 1000), rec);
		// The balance is fetched before the screen opens, so the test waits until an activity
		// start is queued.
		await(() -> shadowOf(game.getApplication()).peekNextStartedActivity() != null);
		CurrencyRechargeActivity c = Robolectric.buildActivity(CurrencyRechargeActivity.class, started()).setup().get();
		assertEquals("42", ((TextView) view(c, "balance")).getText().toString());
		assertEquals("coin余额：", ((TextView) view(c, "balance_label")).getText().toString());
		assertEquals("1元 = 10 coin", ((TextView) view(c, "rate")).getText().toString());
		RadioGroup rg = view(c, "rg_pay_type");
		// Four pay rows; the first starts checked and shows black text.
		assertEquals(4, rg.getChildCount());
		assertTrue(((RadioButton) rg.getChildAt(0)).isChecked());
		assertEquals(Color.BLACK, ((RadioButton) rg.getChildAt(0)).getCurrentTextColor());
		rg.getChildAt(3).performClick(); // the UnionPay row
		GridView grid = view(c, "select_price");
		TextView price = view(c, "pay_price");
		// Grid item 1 is the 30 amount; its view is built from the adapter and clicked.
		View thirty = grid.getAdapter().getView(1, null, grid);
		grid.performItemClick(thirty, 1, 1);
		assertEquals("30", price.getText().toString());
		grid.performItemClick(thirty, 1, 1); // the same amount again clears it
		// A second click on the chosen amount deselects it, and the price falls back to "0.0".
		assertEquals("0.0", price.getText().toString());
		assertNotNull(thirty.getBackground());
		// Child 6 of the grid is the free-amount EditText; it is tapped before typing so that it
		// takes input.
		EditText own = (EditText) grid.getChildAt(6);
		assertEquals("其他金额", own.getHint().toString());
		own.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		own.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		own.setText("88");
		assertEquals("88", price.getText().toString());
		view(c, "recharge_button").performClick();
		Intent up = started();
		assertEquals(UPPay.class.getName(), up.getComponent().getClassName());
		// The typed 88 is charged as 8800 cents.
		assertEquals(8800, up.getIntExtra("@CHARGE", 0));
		rg.getChildAt(2).performClick(); // the Alipay row: no order made, the server gives its own
		view(c, "recharge_button").performClick();
		await(() -> !got.isEmpty());
		assertTrue(got.get(0), got.get(0).startsWith("5:") && got.get(0).contains("out_trade_no=\"SO"));
		// The back button reports 5 with empty text.
		view(c, "btn_back").performClick();
		assertEquals("5:", got.get(1));
	}

	/** Balance, coin info and recharge records are the server's answers. */
	@Test
	public void queriesDeliverServerAnswers() throws Exception {
		server.setBalance("u4", 5);
		// Creates a 300-cent order for u4, so the recharge records below have one entry.
		PayInfo order = new PayInfo();
		order.userId = "u4";
		order.price = 300;
		SFOnlinePayHelper.createOrder(game, order, new DoAfter() {
			public void afterFailed(String json, Exception e) {
				got.add("failed");
			}

			public void afterSuccess(SFOrder o) {
				got.clear();
			}
		});
		// got holds a marker until afterSuccess clears it, so the wait ends only on success; a
		// failure adds "failed" and the wait times out.
		got.add("");
		await(() -> got.isEmpty());
		YijiePayCenter.getBalance(game, "u4", rec);
		await(() -> got.size() == 1);
		YijiePayCenter.getVCOpenInfo(game, rec);
		await(() -> got.size() == 2);
		YijiePayCenter.getRechargeRecord(game, "u4", 1, rec);
		await(() -> got.size() == 3);
		// substring(2) strips a one-digit code and its colon before the JSON is parsed.
		assertEquals(5, new JSONObject(got.get(0).substring(2)).getLong("balance"));
		JSONObject vc = new JSONObject(got.get(1).substring(2));
		assertEquals("coin", vc.getString("name"));
		assertEquals(100, vc.getLong("consumerate"));
		// The records are a JSON array; the first one is the order made above, still unpaid.
		JSONObject r = new JSONArray(got.get(2).substring(2)).getJSONObject(0);
		assertEquals(server.orders.get(0).getString("orderid"), r.getString("orderid"));
		assertEquals(300, r.getInt("price"));
		assertFalse(r.getBoolean("paid"));
	}

	/** The coin deduction payByConsumeRate: rate/100 x price coins, below 1 rejected with 6. */
	@Test
	public void consumeRateDeduction() throws Exception {
		YijiePayCenter.setPayListener(game, rec);
		server.setBalance("u5", 100);
		YijiePayCenter.getBalance(game, "u5", rec); // the server deducts from the user asked about
		await(() -> got.size() == 1);
		got.clear();
		YijiePayInfo p = info("u5", 10);
		// Rate 150 on a price of 10 deducts 150/100 × 10 = 15 coins, taking the balance from 100
		// to 85.
		p.consumeRate = 150;
		YijiePayManager.getInstance().payByConsumeRate(game, p);
		await(() -> !got.isEmpty());
		assertTrue(got.get(0).startsWith("2:"));
		assertEquals(85, server.balance("u5"));
		p.consumeRate = 1000; // 100 coins, 85 left: refused
		YijiePayManager.getInstance().payByConsumeRate(game, p);
		await(() -> got.size() == 2);
		assertEquals("6:insufficient balance", got.get(1));
		// Rate 50 on a price of 1 is 0.5 coins, below 1, so it is refused at once without the
		// server.
		p.consumeRate = 50;
		p.productPrice = 1;
		YijiePayManager.getInstance().payByConsumeRate(game, p);
		assertEquals("6:扣除的虚拟币数量要大于1", got.get(2));
	}

	/** No answer: pay and coin recharge report 8, a query gets the no-answer code. */
	@Test
	public void unreachableServerFails() throws Exception {
		// Closing the server first makes every request below go unanswered.
		server.close();
		YijiePayCenter.setPayListener(game, rec);
		YijiePayCenter.pay(game, info("u6", 600));
		await(() -> got.size() == 1);
		YijiePayCenter.rechargeVirtualcoin(game, info("u6", 600), rec);
		await(() -> got.size() == 2);
		YijiePayCenter.getBalance(game, "u6", rec);
		await(() -> got.size() == 3);
		// Pay and coin recharge each report 8, the balance query reports -1, and no screen starts.
		assertEquals(Arrays.asList("8:", "8:", "-1:"), got);
		assertNull(started());
	}

	/** An order answer that is not code 0 with an order id, or not JSON, fails the order. */
	@Test
	public void badOrderAnswersFail() {
		DoAfter after = new DoAfter() {
			public void afterFailed(String json, Exception e) {
				got.add("failed " + json + " " + (e != null));
			}

			public void afterSuccess(SFOrder o) {
				got.add("order " + o.orderId);
			}
		};
		// The four answers are a nonzero code, code 0 without an order id, an empty string that is
		// not JSON (so an exception is passed), and a valid order.
		for (String a : new String[] {"{\"code\":3,\"orderid\":\"A\"}", "{\"code\":0}", "", "{\"code\":0,\"orderid\":\"B\"}"}) {
			new PayCallbackParser(after, new PayInfo()).parse(a);
		}
		assertEquals(Arrays.asList("failed {\"code\":3,\"orderid\":\"A\"} false", "failed {\"code\":0} false",
				"failed  true", "order B"), got);
	}

	/** Pay screen: type 3 and entries without a type add no tab; a price of 0 sends nothing. */
	@Test
	public void payScreenRules() {
		Intent i = new Intent(game, YijiePayActivity.class);
		// paytype 3 and the entry without a type add no tab; only paytype 2 shows its bar, the
		// wechat bar.
		i.putExtra("PAY_PARAMS", "[{\"paytype\":3},{},{\"paytype\":2}]");
		// With a price of 0, the wechat button shows the toast instead of paying.
		i.putExtra("PRODUCT_PRICE", 0);
		YijiePayActivity pay = Robolectric.buildActivity(YijiePayActivity.class, i).setup().get();
		for (String bar : new String[] {"alipay_bar", "alipay_app_bar", "uppay_bar"}) {
			assertEquals(View.GONE, view(pay, bar).getVisibility());
		}
		assertEquals(View.VISIBLE, view(pay, "wechat_bar").getVisibility());
		view(pay, "wechat_btn").performClick();
		assertEquals("支付金额需要大于0", ShadowToast.getTextOfLatestToast());
	}
}
