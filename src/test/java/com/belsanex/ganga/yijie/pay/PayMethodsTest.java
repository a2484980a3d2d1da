/*
 * Calls SFOnlinePayHelper.pay with a map of @-keys and checks each @TYPE branch against PayServer
 * on loopback. Every answer reaches the listener rec as "code:text" in got, so tests compare that
 * list. Branches that finish on other threads are awaited by idling the main looper in a loop. Web
 * pay opens a dialog whose WebView loads a page from the server; the page talks back through the
 * sfpapi JavaScript interface. The type is treated as bits: 0x10 or 0x40 open UPPay, 8 pays
 * through PayTask, 2 and 0x20 use web pay, 0x80 needs the WeChat plug-in and 0x100 deducts coins.
 */
package com.belsanex.ganga.yijie.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belsanex.ganga.activity.UPPay;
import com.belsanex.ganga.base.SFOnlinePayHelper;
import com.belsanex.ganga.base.YijiePayListener;
import com.belsanex.ganga.channel.webpay.APaymentJSAPI;
import com.belsanex.ganga.standin.PayMethodRoutes;
import com.belsanex.ganga.standin.PayServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Each @TYPE branch of SFPayInterface.pay, against the loopback pay server. */
@RunWith(RobolectricTestRunner.class)
public class PayMethodsTest {
	PayServer server;
	Activity game;
	final List<String> got = new ArrayList<>();
	final YijiePayListener rec = (code, text) -> got.add(code + ":" + text);

	@Before
	public void setUp() throws Exception {
		server = new PayServer();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// The request server is the pay server itself, and web pay goes to the address
		// PayMethodRoutes derives from it.
		SFOnlinePayHelper.init(game, server.url(), PayMethodRoutes.webPayUrl(server), "1");
	}

	@After
	public void tearDown() {
		server.close();
	}

	void await(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about 5 s, each running what the main looper has queued; the
		// last assert fails the test if done never became true.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	void pay(int type, Object... kv) {
		Map<String, Object> m = new HashMap<>();
		m.put("@TYPE", type);
		m.put("@CHARGE", 600);
		m.put("@DESC", "gem");
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		SFOnlinePayHelper.pay(game, "0", rec, null, m);
	}

	Intent started() {
		return shadowOf(game.getApplication()).getNextStartedActivity();
	}

	/** 0x10 and 0x40 (also with other bits, 0x18) open UPPay; its pay button answers unpaid (6). */
	@Test
	public void unionPayScreen() {
		// 0x18 has bit 0x10 set among others, so it takes the same branch as 0x40 and 0x10.
		for (int type : new int[] {0x40, 0x18}) {
			pay(type, "@ORDER", "SO1");
			assertEquals(UPPay.class.getName(), started().getComponent().getClassName());
		}
		pay(0x10, "@ORDER", "SO1");
		Intent i = started();
		// The order id passes through to UPPay as the @ORDER extra.
		assertEquals("SO1", i.getStringExtra("@ORDER"));
		UPPay up = Robolectric.buildActivity(UPPay.class, i).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) up.findViewById(android.R.id.content)).getChildAt(0);
		// The third child of the screen's root view is the pay button.
		root.getChildAt(2).performClick();
		assertEquals(Arrays.asList("6:fail"), got);
		assertTrue(up.isFinishing());
	}

	/** 8: the order goes to the server, comes back signed, and PayTask answers it unpaid (5). */
	@Test
	public void alipayOrderThenPayTask() throws Exception {
		pay(8, "@ORDER", "SO2");
		// The signed order is answered on another thread, so the test waits for the listener.
		await(() -> !got.isEmpty());
		// The answer is code 5, and its text is PayTask's result string, which carries the order
		// id as out_trade_no.
		assertTrue(got.get(0), got.get(0).startsWith("5:resultStatus={6001}"));
		assertTrue(got.get(0).contains("out_trade_no=\"SO2\""));
	}

	WebView openWebPay(int type) {
		pay(type, "@ORDER", "SO3");
		// The dialog's WebView is found by a fixed id. It first shows a local loading page through
		// loadDataWithBaseURL, and idling the looper then loads the server URL.
		WebView view = (WebView) ShadowDialog.getLatestDialog().findViewById(0x12345689);
		assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("打开支付界面中"));
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	String page(WebView view) throws Exception {
		// Fetches the loaded URL straight from the server, because the shadow WebView renders
		// nothing.
		try (InputStream in = new URL(shadowOf(view).getLastLoadedUrl()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String key(String page) {
		// The key is the first argument of the first sfpapi.finish call in the page.
		Matcher m = Pattern.compile("sfpapi.finish\\('([^']+)'").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	APaymentJSAPI bridge(WebView view) {
		return (APaymentJSAPI) shadowOf(view).getJavascriptInterface("sfpapi");
	}

	/** 2: loading page, then the encrypted query URL; the page's key closes it as cancelled (5). */
	@Test
	public void webPayLoadsQueryAndFinishes() throws Exception {
		WebView view = openWebPay(2);
		String url = shadowOf(view).getLastLoadedUrl();
		// The query URL sits under the web pay base at /pay/1/q/, followed by the encrypted query.
		assertTrue(url, url.startsWith(PayMethodRoutes.webPayUrl(server) + "/pay/1/q/"));
		String page = page(view);
		// The server's page echoes the description and charge, "gem 600".
		assertTrue(page, page.contains("gem 600"));
		// finish with the page's key and code 1 reports 5 with empty text and dismisses the
		// dialog.
		bridge(view).finish(key(page), 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("5:"), got);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** 0x20: notify checks the key (3 pending, 6 when not the current request's); retry reloads. */
	@Test
	public void webPayBridgeChecksKeys() throws Exception {
		WebView view = openWebPay(0x20);
		String oldKey = key(page(view));
		Thread.sleep(5);
		// retry reloads the page, and newKey is read from that reload.
		bridge(view).retry();
		shadowOf(Looper.getMainLooper()).idle();
		String newKey = key(page(view));
		bridge(view).notify(oldKey, 0);
		bridge(view).notify(newKey, 0);
		bridge(view).notify("AAAA", 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The old key gives 6, the current request's key gives 3 (pending), and an unknown key
		// gives 6.
		assertEquals(Arrays.asList("6:", "3:", "6:"), got);
		got.clear();
		view = openWebPay(2);
		// Code 7 is not a finish code the bridge knows, so it reports 6.
		bridge(view).finish(key(page(view)), 7); // unknown code
		view = openWebPay(2);
		// settings starts the wireless settings screen and reports 5, the second entry in got.
		bridge(view).settings();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started().getAction());
		assertEquals(Arrays.asList("6:", "5:"), got);
	}

	/** A failed load shows the error page (retry, settings); the cancel button reports 5. */
	@Test
	public void webPayWindowControls() {
		WebView view = openWebPay(2);
		// Error code -2 makes the WebView client swap in an error page that links to retry and
		// settings.
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "down", "http://x/");
		String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("sfpapi.retry()") && html.contains("sfpapi.settings()"));
		// 0x12345678 is the dialog's cancel button.
		ShadowDialog.getLatestDialog().findViewById(0x12345678).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("5:"), got);
	}

	/** 0x80: without the plug-in nothing starts; with it installed, paying answers unpaid (6). */
	@Test
	public void wechatPluginCheckThenPay() {
		// Without the plug-in package installed, the first pay neither starts anything nor
		// reports.
		pay(0x80, "@ORDER", "SO4");
		assertTrue(got.isEmpty());
		installWxPlugin(game);
		pay(0x80, "@ORDER", "SO4");
		// With the plug-in installed, the pay answers 6 with the text -1.
		assertEquals(Arrays.asList("6:-1"), got);
	}

	/** Installs the WeChat-pay plug-in app at the version WXPluginHelper bundles. */
	public static void installWxPlugin(Activity game) {
		PackageInfo p = new PackageInfo();
		p.packageName = "com.hsifwons.agnag.online.wx";
		p.versionCode = 1;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = p.packageName;
		shadowOf(game.getPackageManager()).installPackage(p);
	}

	/** 0x100: the server refuses a deduction above the balance (6 and a toast); below 1 is 6 at once. */
	@Test
	public void virtualCoinDeduction() throws Exception {
		// The server refuses this deduction, and the refusal text appears both in the listener and
		// as a toast.
		pay(0x100, "@RATE", 150, "@CHARGE", 10);
		await(() -> !got.isEmpty());
		assertEquals("6:insufficient balance", got.get(0));
		assertEquals("insufficient balance", ShadowToast.getTextOfLatestToast());
		got.clear();
		// Rate 5 on a charge of 10 is 5/100 × 10 = 0.5 coins, below 1, so it is refused at once
		// without waiting for the server.
		pay(0x100, "@RATE", 5, "@CHARGE", 10);
		assertEquals(Arrays.asList("6:扣除的虚拟币数量要大于1"), got);
	}
}
