/*
 * Holds a lazily created singleton with its payment listeners, plus static helpers that find
 * resources by name and open the payment screens. Each get*Res helper first stores the given
 * context in the static context field. getResourceIdentifier then uses that field to look the name
 * up in the app's own package. The start methods copy a YijiePayInfo into intent extras, whose
 * keys the started activities read back in onCreate. payByConsumeRate and queryBalance call
 * SFOnlinePayHelper directly.
 */
package com.belsanex.ganga.yj.gangapay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belsanex.ganga.base.SFOnlinePayHelper;
import com.belsanex.ganga.base.YijiePayListener;
import com.belsanex.ganga.yijiepay.YijiePayInfo;

import java.util.HashMap;
import java.util.Map;

public class YijiePayManager {// 单例类 支付管理
	private static YijiePayManager instance;
	public int mode = 0;
	public YijiePayListener listener;// 支付回调
	/**
	 * Shared by every resource helper and replaced on each get*Res call, so calling
	 * getResourceIdentifier directly needs one of those to have run first.
	 */
	public static Context context;
	public YijiePayListener rechargeListener;// 游戏币充值

	/**
	 * getIdentifier returns 0 when no resource of that type and name exists.
	 */
	public static int getResourceIdentifier(String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	private YijiePayManager() {
	}

	/**
	 * Creates the instance at most once, under the class lock.
	 */
	public static YijiePayManager getInstance() {
		synchronized (YijiePayManager.class) {
			if (instance == null) {
				instance = new YijiePayManager();
			}
		}
		return instance;
	}

	public static String getStringRes(Context context, String name) {
		YijiePayManager.context = context;
		// An unknown name gives id 0, and getString then throws Resources.NotFoundException.
		return context.getResources().getString(getResourceIdentifier("string", name));
	}

	public final void payByConsumeRate(Activity act, YijiePayInfo payInfo) {
		Map<String, Object> params = new HashMap<>();
		// Unlike the recharge tabs, this request adds @RATE from consumeRate and sends no @ORDER.
		params.put("@TYPE", 256);
		params.put("@CHARGE", payInfo.productPrice);
		params.put("@DESC", payInfo.productDesc);
		params.put("@USERID", payInfo.userId);
		params.put("@APPUSER", payInfo.appUser);
		params.put("@CALLBACKINFO", payInfo.callbackInfo);
		params.put("@CALLBACKURL", payInfo.callbackURL);
		params.put("@RATE", payInfo.consumeRate);
		SFOnlinePayHelper.pay(act, "0", new ConsumePayListener(this), null, params);
	}

	/**
	 * The extras keys must match what the started activity reads; ORDER_ID comes from getOrderId,
	 * so the id must be set before this call, as PayOrderCallback does.
	 */
	public static void startYijiePay(Activity act, YijiePayInfo payInfo) {
		Intent intent = new Intent(act.getApplicationContext(), com.belsanex.ganga.yijiepay.activity.YijiePayActivity.class);
		Bundle msgData = new Bundle();
		msgData.putString("ACCOUNT_NAME", payInfo.accountName);
		msgData.putString("PRODUCT_NAME", payInfo.productName);
		msgData.putString("PRODUCT_DESC", payInfo.productDesc);
		msgData.putInt("PRODUCT_PRICE", payInfo.productPrice);
		msgData.putString("USER_ID", payInfo.userId);
		msgData.putString("APPUSER", payInfo.appUser);
		msgData.putString("CALLBACK_INFO", payInfo.callbackInfo);
		msgData.putString("CALLBACK_URL", payInfo.callbackURL);
		msgData.putString("PAY_PARAMS", payInfo.payParams);
		msgData.putString("ORDER_ID", payInfo.getOrderId());
		intent.putExtras(msgData);
		act.startActivity(intent);
	}

	public static void startYijieRecharge(Activity act, YijiePayInfo payInfo) {
		// Same bundle as startYijiePay, but it opens YijieRechargeActivity, whose onCreate reads
		// these keys.
		Intent intent = new Intent(act.getApplicationContext(), com.belsanex.ganga.yijiepay.activity.YijieRechargeActivity.class);
		Bundle msgData = new Bundle();
		msgData.putString("ACCOUNT_NAME", payInfo.accountName);
		msgData.putString("PRODUCT_NAME", payInfo.productName);
		msgData.putString("PRODUCT_DESC", payInfo.productDesc);
		msgData.putInt("PRODUCT_PRICE", payInfo.productPrice);
		msgData.putString("USER_ID", payInfo.userId);
		msgData.putString("APPUSER", payInfo.appUser);
		msgData.putString("CALLBACK_INFO", payInfo.callbackInfo);
		msgData.putString("CALLBACK_URL", payInfo.callbackURL);
		msgData.putString("PAY_PARAMS", payInfo.payParams);
		msgData.putString("ORDER_ID", payInfo.getOrderId());
		intent.putExtras(msgData);
		act.startActivity(intent);
	}

	public final void queryBalance(Activity act, YijiePayInfo payInfo) {
		// The balance result goes to a BalanceQueryCallback built from this manager, the activity
		// and payInfo.
		SFOnlinePayHelper.getBalance(act, payInfo.userId, new BalanceQueryCallback(this, act, payInfo));
	}

	public final void startCurrencyRecharge(Activity act, YijiePayInfo payInfo, YijiePayListener listener) {
		// Stored on the singleton apart from listener, replacing any earlier recharge listener.
		rechargeListener = listener;
		Intent intent = new Intent(act.getApplicationContext(),
				com.belsanex.ganga.yijiepay.activity.CurrencyRechargeActivity.class);
		Bundle msgData = new Bundle();
		msgData.putString("ACCOUNT_NAME", payInfo.accountName);
		msgData.putString("PRODUCT_NAME", payInfo.productName);
		msgData.putString("PRODUCT_DESC", payInfo.productDesc);
		msgData.putInt("PRODUCT_PRICE", payInfo.productPrice);
		msgData.putString("USER_ID", payInfo.userId);
		msgData.putString("APPUSER", payInfo.appUser);
		msgData.putString("CALLBACK_INFO", payInfo.callbackInfo);
		msgData.putString("CALLBACK_URL", payInfo.callbackURL);
		// Besides the common keys, this screen gets balance, rate and vcName, but no ORDER_ID.
		msgData.putLong("BALANCE", payInfo.balance);
		msgData.putLong("RECHARGE_RATE", payInfo.rechargeRate);
		msgData.putString("VC_NAME", payInfo.vcName);
		msgData.putString("PAY_PARAMS", payInfo.payParams);
		intent.putExtras(msgData);
		act.startActivity(intent);
	}

	/**
	 * The colour of the named colour resource, for setTextColor.
	 */
	public static int getColorRes(Context context, String name) {
		YijiePayManager.context = context;
		return context.getResources().getColor(getResourceIdentifier("color", name));
	}

	public static int getDrawableRes(Context context, String name) {
		YijiePayManager.context = context;
		// Returns the resource id, not a loaded drawable.
		return getResourceIdentifier("drawable", name);
	}

	public static int getLayoutRes(Context context, String name) {
		YijiePayManager.context = context;
		return getResourceIdentifier("layout", name);
	}

	public static int getIdRes(Context context, String name) {
		YijiePayManager.context = context;
		// YijieRechargeActivity.getResourceId uses this for every widget lookup.
		return getResourceIdentifier("id", name);
	}
}
