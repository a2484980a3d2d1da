/*
 * Tests MainActivity as the bridge between game-side calls and SFOnlineHelper.
 * UnityPlayer.messages collects what goes back to the game, and SFOnlineHelper.calls and data
 * collect what reaches the SDK. These are static and outlive each activity, so reset clears them
 * and the login state before every test. start writes channel and market into the manifest
 * meta-data before building the activity, so each case can run under a different channel, and idle
 * advances the main looper for posted or delayed work. The tests cover login, change-user and
 * logout messages, pay code rules per channel and market, role data keys per channel, and the exit
 * dialogs.
 */
package com.lanbevex.jyjh.yijie;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.belsanex.cn.ganga.helper.SFOnlineHelper;
import com.belsanex.cn.ganga.helper.SFOnlineUser;
import com.lanbevex.jyjh.CommonBaseActivity;
import com.unity3d.player.UnityPlayer;

import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import cn.jpush.android.service.PushService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Aliases of static lists, so they hold the same objects in every test.
	 */
	private final List<String> unity = UnityPlayer.messages, sdk = SFOnlineHelper.calls;
	private final Map<String, Object> data = SFOnlineHelper.data;

	@Before
	public void reset()
	{
		unity.clear();
		sdk.clear();
		data.clear();
		// By default payments are answered as unpaid; a test must flip this to see success.
		SFOnlineHelper.answerPaid(false);
		LoginHelper.instance().setLogin(false);
		LoginHelper.user = null;
	}

	private static MainActivity start(String channel, String market)
	{
		android.os.Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
		// Values are stored with a leading underscore and reported without it; for example,
		// "_ouwan" comes back as channel ouwan in getChannelIdSendsChannelAndMarket.
		meta.putString("channel", "_" + channel);
		meta.putString("market", "_" + market);
		// setup() carries the activity through create, start and resume, so its onCreate work is
		// done before this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String last(List<String> l)
	{
		return l.get(l.size() - 1);
	}

	private static boolean logged(String msg)
	{
		// Only an exact match of a message logged under CommonBaseActivity.TAG counts.
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(CommonBaseActivity.TAG))
			if (i.msg.equals(msg))
				return true;
		return false;
	}

	@Test
	public void startReadsManifestAndStartsPush()
	{
		// No start() here, so the manifest's own values apply, which the log and login text show
		// as channel default and package 0.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(logged("易接.OnCreate:default,0"));
		assertEquals(PushService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		a.Login();
		// The login result arrives through posted work; idle(0) runs only the tasks that are
		// already due.
		idle(0);
		assertTrue(last(unity).startsWith("SDKManager.ON_LOGIN(&package=0&channel=default&"));
	}

	@Test
	public void initKuaiyongShowsCenter()
	{
		start("kuaiyong", "0").Init();
		assertEquals(asList("SDKManager.CheckShowCenter(true)"), unity);
	}

	@Test
	public void initChoosesSetDataKeysPerChannel()
	{
		// Each row is a channel followed by the data keys it must use for create role, enter
		// server, level up and exit; spelling and case differ per channel.
		String[][] cases = { { "default", "createrole", "enterSever", "levelup", "exit" },
				{ "49HF", "createRole", "enterServer", "levelUp", "exit" }, { "49you", "createRole", "enterServer", "levelUp", "exit" },
				{ "49lhsy", "createRole", "enterServer", "levelUp", "exit" },
				{ "KuaiYong", "createrole", "gamestart", "levelup", "gameexit" },
				{ "ouwan", "createrole", "gamestart", "updatelevel", "exit" } };
		for (String[] c : cases)
		{
			data.clear();
			unity.clear();
			MainActivity a = start(c[0], "0");
			a.Init();
			a.CreateRole("1 A 1 1 Z");
			a.UpdatePlayerInfo("1 A 1 1 Z");
			a.UpdateLevel(2);
			a.onExit();
			// The channel serves as the failure message, and the TreeSets compare the keys
			// regardless of order.
			assertEquals(c[0], new TreeSet<>(asList(c).subList(1, 5)), new TreeSet<>(data.keySet()));
			// In this sequence only the KuaiYong row sends a message back to the game.
			assertEquals(c[0], c[0].equals("KuaiYong") ? 1 : 0, unity.size());
		}
	}

	@Test
	public void loginSendsOnLoginWithLoginText()
	{
		MainActivity a = start("default", "m1");
		a.Login();
		idle(0);
		SFOnlineUser u = LoginHelper.user;
		// The login text puts market in package, then channel, then the user's channel id, product
		// code, channel user id and token.
		assertEquals(asList("SDKManager.ON_LOGIN(&package=m1&channel=default&sdk=" + u.getChannelId() + "&app="
				+ u.getProductCode() + "&uin=" + u.getChannelUserId() + "&sess=" + u.getToken() + ")"), unity);
		assertTrue(LoginHelper.instance().isLogin());
	}

	@Test
	public void loginOfAnotherUserIsChangeUserUnlessLoggedOut()
	{
		MainActivity a = start("default", "0");
		a.onLoginSuccess(new SFOnlineUser("c", "p", "u 1", "t&="), null);
		// Values are form-encoded: "u 1" becomes "u+1" and "t&=" becomes "t%26%3D".
		assertEquals("SDKManager.ON_LOGIN(&package=0&channel=default&sdk=c&app=p&uin=u+1&sess=t%26%3D)", last(unity));
		// The same user id with a new token still counts as a login, not a change.
		a.onLoginSuccess(new SFOnlineUser("c", "p", "u 1", "t2"), null);
		assertTrue(last(unity).startsWith("SDKManager.ON_LOGIN("));
		a.onLoginSuccess(new SFOnlineUser("c", "p", "u2", "t3"), null);
		// A different uin while logged in is reported as ON_CHANGE_USER.
		assertEquals("SDKManager.ON_CHANGE_USER(&package=0&channel=default&sdk=c&app=p&uin=u2&sess=t3)", last(unity));
		a.onLogout(null);
		// The logout is handled after a 200 ms delay; once it has run, the next login counts as
		// fresh again.
		idle(200);
		a.onLoginSuccess(new SFOnlineUser("c", "p", "u3", "t4"), null);
		assertTrue(last(unity).startsWith("SDKManager.ON_LOGIN("));
		int n = unity.size();
		a.onLoginFailed("denied", "Login");
		assertTrue(logged("易接.onLoginFailed:denied, Login"));
		// A failed login is only logged; nothing goes back to the game.
		assertEquals(n, unity.size());
	}

	@Test
	public void showCenterLogsOutThenOnLogoutAfter200ms()
	{
		MainActivity a = start("default", "0");
		a.Login();
		idle(0);
		unity.clear();
		a.ShowCenter();
		// At 199 ms the local logout has already happened but the game has not been told; at 200
		// ms ON_LOGOUT(null) arrives.
		idle(199);
		assertTrue(unity.isEmpty());
		assertFalse(LoginHelper.instance().isLogin());
		assertNull(LoginHelper.user);
		idle(1);
		assertEquals(asList("SDKManager.ON_LOGOUT(null)"), unity);
		assertEquals("logout LoginOut", last(sdk));
	}

	@Test
	public void kuaiyongLogsInAgainAndLoginOutSendsOnLogout()
	{
		MainActivity a = start("kuaiyong", "0");
		a.ShowCenter();
		idle(200);
		// On the kuaiyong channel the center logs out and then calls the SDK login again, so the
		// game sees a logout followed by a login.
		assertEquals(asList("logout LoginOut", "login Login"), sdk);
		assertEquals("SDKManager.ON_LOGOUT(null)", unity.get(0));
		assertTrue(unity.get(1).startsWith("SDKManager.ON_LOGIN(&package=0&channel=kuaiyong&"));
		a.LoginOut();
		// LoginOut sends ON_LOGOUT() with empty parentheses, unlike the delayed ON_LOGOUT(null).
		assertEquals("SDKManager.ON_LOGOUT()", last(unity));
	}

	@Test
	public void payGivesAmountCodeExtraAndLogsOrder()
	{
		start("default", "0").Pay("6 gem01 x Gems");
		idle(0);
		// The amount is multiplied by 100 ("6" becomes 600), and the extra part joins the argument
		// with channel and market. Split on spaces, field 7 is the order number, which starts with
		// SF.
		assertTrue(sdk.get(0), sdk.get(0).matches("pay 600 gem01 1 x\\|default\\|0 Gems -> SF\\S+ unpaid"));
		String order = sdk.get(0).split(" ")[7];
		assertTrue(logged("易接 订单号:" + order));
		assertTrue(logged("易接充值失败:" + order + " unpaid"));
	}

	@Test
	public void payCodeRulesPerChannelAndMarketAndPaidAnswer()
	{
		// Each row is channel, market, amount and the expected product code. lenovoand with market
		// 0 puts the amount times 10 in front ("120gem01"), WYH does the same, ouwan keeps the
		// code as is, and market 300001 gives "hlxy" plus the amount on any channel.
		String[][] cases = { { "lenovoand", "0", "12", "120gem01" }, { "WYH", "5", "6", "60gem01" },
				{ "ouwan", "0", "6", "gem01" }, { "lenovoand", "300001", "6", "hlxy6" }, { "default", "300001", "12", "hlxy12" } };
		for (String[] c : cases)
		{
			sdk.clear();
			start(c[0], c[1]).Pay(c[2] + " gem01 x Gems");
			// The amount is sent in hundredths, so "12" becomes "1200".
			assertTrue(sdk.get(0), sdk.get(0).startsWith("pay " + c[2] + "00 " + c[3] + " 1 x|" + c[0] + "|" + c[1] + " Gems "));
		}
		SFOnlineHelper.answerPaid(true);
		start("default", "0").Pay("6 gem01 x Gems");
		idle(0);
		// With the paid answer on, the same order number is logged as a success.
		assertTrue(logged("易接充值成功:" + last(sdk).split(" ")[7]));
	}

	@Test
	public void roleDataReachesSdk() throws Exception
	{
		MainActivity a = start("default", "0");
		// Fields are space-separated; here the seventh is the vip value and the ninth the role
		// creation time, both sent as strings.
		a.CreateRole("1001 Hero 3 7 S7 50 105 Guild 1700000000");
		JSONObject j = new JSONObject((String) data.get("createrole"));
		assertEquals("Hero", j.getString("roleName"));
		assertEquals("105", j.getString("vip"));
		assertEquals("1700000000", j.getString("roleCTime"));
		// roleLevelMTime is the current time in seconds, so a 5 s tolerance covers how long the
		// test takes.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - j.getLong("roleLevelMTime")) < 5);
		a.UpdatePlayerInfo("1001 Hero 3 8 S8");
		// UpdatePlayerInfo keeps its five fields as the current role data; the zone name comes
		// from the fifth.
		assertArrayEquals(new String[] { "1001", "Hero", "3", "8", "S8" }, SFOnlineHelper.roleData);
		assertEquals("S8", new JSONObject((String) data.get("enterSever")).getString("zoneName"));
		a.UpdateLevel(4);
		// UpdateLevel replaces only the level, and it is sent as a string.
		assertEquals("4", new JSONObject((String) data.get("levelup")).getString("roleLevel"));
	}

	@Test
	public void getChannelIdSendsChannelAndMarket()
	{
		start("ouwan", "m300").GetChannelID();
		assertEquals(asList("sdk_logo.ReceiveChannelID(ouwan m300)"), unity);
	}

	@Test
	public void onExitConfirmedEndsProcess() throws Exception
	{
		MainActivity a = start("default", "0");
		a.CreateRole("1 A 2 3 Z");
		a.onExit();
		// exit is the third SDK call recorded in this sequence.
		assertEquals(asList("exit"), sdk.subList(2, 3));
		// Unlike the other keys, exit data is stored as a JSONObject and not as a String.
		assertEquals("1", ((JSONObject) data.get("exit")).getString("roleId"));
		// Turns System.exit into an exception so the JVM survives; the empty checkPermission
		// allows everything else.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		try
		{
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(0);
			// Reaching this line means the positive button did not end the process.
			fail("process kept running");
		}
		catch (SecurityException e)
		{
			assertEquals("exit 0", e.getMessage());
		}
		finally
		{
			// Removed in finally so later tests run without it, whether or not the exit happened.
			System.setSecurityManager(null);
		}
	}

	@Test
	public void exitAsksAndOnlyYesFinishes()
	{
		MainActivity a = start("default", "0");
		a.Exit();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only dismisses the dialog; the activity keeps running.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(d.isShowing());
		assertFalse(a.isFinishing());
		a.Exit();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		// Unlike the onExit dialog, the positive button of Exit finishes the activity instead of
		// exiting the process.
		assertTrue(a.isFinishing());
	}
}
