package com.belsanex.cn.ganga.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the channel SDK's sign-in, billing and data services. Login signs in this device's
 * local guest user (an id kept in the app's preferences, a new token each time); logout calls
 * onLogout; pay gives an order number and answers unpaid unless a test's own call to answerPaid
 * says otherwise; setData/setRoleData keep what they were given; exit has no exit UI
 * (onNoExiterProvide); lifecycle calls do nothing. Each call is recorded in calls and printed.
 * Answers come on the main thread, as from the SDK.
 */
public class SFOnlineHelper
{
	public static final List<String> calls = new ArrayList<String>();
	public static final Map<String, Object> data = new HashMap<String, Object>();
	public static String[] roleData;
	private static SFOnlineLoginListener loginListener;
	private static boolean paid;
	private static int orders;

	private static void record(String call)
	{
		calls.add(call);
		System.out.println("[SDK] " + call);
	}

	private static void post(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** Only a test calls this: whether later payments answer paid. */
	public static void answerPaid(boolean isPaid)
	{
		paid = isPaid;
	}

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener)
	{
		loginListener = listener;
	}

	public static void login(Activity activity, final Object customParams)
	{
		record("login " + customParams);
		SharedPreferences sp = activity.getSharedPreferences("sfonline_guest", Context.MODE_PRIVATE);
		String id = sp.getString("id", null);
		if (id == null)
		{
			id = "guest" + UUID.randomUUID().toString().substring(0, 8);
			sp.edit().putString("id", id).commit();
		}
		final SFOnlineUser user = new SFOnlineUser("local", activity.getPackageName(), id, UUID.randomUUID().toString());
		final SFOnlineLoginListener l = loginListener;
		post(new Runnable()
		{
			public void run()
			{
				l.onLoginSuccess(user, customParams);
			}
		});
	}

	public static void logout(Activity activity, final Object customParams)
	{
		record("logout " + customParams);
		final SFOnlineLoginListener l = loginListener;
		post(new Runnable()
		{
			public void run()
			{
				l.onLogout(customParams);
			}
		});
	}

	public static void pay(Context context, int price, String itemName, int count, String extra, String productName,
			final SFOnlinePayResultListener listener)
	{
		final String orderNo = "SF" + System.currentTimeMillis() + "-" + (++orders);
		final boolean isPaid = paid;
		record("pay " + price + " " + itemName + " " + count + " " + extra + " " + productName + " -> " + orderNo
				+ (isPaid ? " paid" : " unpaid"));
		post(new Runnable()
		{
			public void run()
			{
				listener.onOderNo(orderNo);
				if (isPaid)
					listener.onSuccess(orderNo);
				else
					listener.onFailed(orderNo + " unpaid");
			}
		});
	}

	public static void setRoleData(Context context, String roleId, String roleName, String roleLevel, String zoneId,
			String zoneName)
	{
		roleData = new String[] { roleId, roleName, roleLevel, zoneId, zoneName };
		record("setRoleData " + roleId + " " + roleName + " " + roleLevel + " " + zoneId + " " + zoneName);
	}

	public static void setData(Context context, String key, Object value)
	{
		data.put(key, value);
		record("setData " + key + " " + value);
	}

	public static void exit(Activity activity, SFOnlineExitListener listener)
	{
		record("exit");
		listener.onNoExiterProvide();
	}

	public static void onCreate(Activity activity)
	{
	}

	public static void onDestroy(Activity activity)
	{
	}

	public static void onRestart(Activity activity)
	{
	}

	public static void onPause(Activity activity)
	{
	}

	public static void onResume(Activity activity)
	{
	}

	public static void onStop(Activity activity)
	{
	}
}
