/*
 * Collects payment parameters from a game-supplied map and sends each payment down one route.
 * pay() stores the activity, map and listener, calls parsePayMode to copy map values into fields,
 * then tests rechargeType bits in order: 0x10 or 0x40 starts UPPay, 8 requests an Alipay order, 2
 * or 0x20 opens WebPayDialog, 0x80 pays through the plugin if checkPlugin passes, and 0x100 spends
 * virtual coins. A single shared instance holds the fields, so values persist between payments.
 */
package com.belsanex.ganga.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.hsifwons.agnag.online.wx.api.WXPluginHelper;
import com.belsanex.ganga.activity.UPPay;
import com.belsanex.ganga.utils.ComReq;
import com.belsanex.ganga.utils.IPW;
import com.belsanex.ganga.yijie.pay.ChannelPayHelper;
import com.belsanex.ganga.yijie.pay.AlipayOrderHelper;
import com.belsanex.ganga.yijie.pay.PayLogger;
import com.belsanex.ganga.yijie.pay.DeviceInfo;
import com.belsanex.ganga.yijie.pay.AppInfo;
import com.belsanex.ganga.yijie.pay.AlipayOrderCallback;
import com.belsanex.ganga.yijie.pay.PayCommands;
import com.belsanex.ganga.yijie.pay.PayAccountManager;
import com.belsanex.ganga.yijie.pay.VirtualCoinPayCallback;
import com.belsanex.ganga.yijie.pay.WxPluginPayHelper;
import com.belsanex.ganga.yijie.pay.WebPayDialog;

import java.util.Map;

/***
 * SF的计费整体类
 * 
 */
public class SFPayInterface {

	/**
	 * Created lazily by instance() under a class lock.
	 */
	private static SFPayInterface instance = null;

	private int chargeFee = 0; // 计费金额

	private String chargeDesc = ""; // 计费描述

	private String orderId = ""; // 游戏提供的订单ID

	private String appUser = "";// 玩家ID

	private String userId = "";// 用户ID

	private String callbackInfo = "";// 游戏提供的订单透传信息

	private String callbackUrl = "";// 游戏提供的计费成功回调地址

	private int rechargeType = 0; // 需要指定的计费方式

	/**
	 * Set by init() and again by pay(); checkPackage and checkPlugin use it, so one of those must
	 * run before them.
	 */
	public Activity payActivity = null;

	public Map payInfo = null;

	private YijiePayListener resultListener = null;

	public static AlertDialog.Builder pluginInstallBuilder = null;
	public static AlertDialog pluginDialog = null;

	public static SFPayInterface instance() {
		synchronized (SFPayInterface.class) {
			if (null == instance) {
				instance = new SFPayInterface();
			}
		}
		return instance;
	}

	public void init(Activity context, String SNAppid, String serverUrl,
			String payUrl) {
		payActivity = context;

		DeviceInfo.init(payActivity);

		IUtils.init(context, SNAppid, serverUrl, payUrl);
	}

	public void onReceiver(Context context, Intent intent) {
	}

	/**
	 * True only if the package manager finds the name; null or empty names and unknown packages
	 * give false. The uninstalled-packages flag also matches apps removed with their data kept.
	 */
	public boolean checkPackage(String packageName) {
		boolean has = false;
		if (null != packageName && !"".equals(packageName)) {
			try {
				payActivity.getPackageManager().getApplicationInfo(packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				has = true;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				has = false;
			}
		}
		return has;
	}

	/**
	 * An installed plugin version code lower than the bundled one returns false, so pay() skips
	 * the plugin payment.
	 */
	public boolean checkPlugin() {
		boolean installed = true;
		if (WXPluginHelper.getVersionCode(payActivity) < WXPluginHelper
				.getApkVersionCode(payActivity)) {
			PayLogger.log("install wxplugin!!!");
			payActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

				}
			});
			installed = false;
		} else {
			PayLogger.log("already install wxplugin!!!");
		}
		return installed;
	}

	/**
	 * Reads the fields filled by parsePayMode rather than its argument, so parsePayMode must run
	 * first.
	 */
	public Intent genUppayIntent(Map payInfo) {
		Intent intent = new Intent(payActivity, UPPay.class);
		intent.putExtra("@CHARGE", this.chargeFee);
		intent.putExtra("@DESC", this.chargeDesc);
		intent.putExtra("@ORDER", this.orderId);
		intent.putExtra("@TYPE", this.rechargeType);
		intent.putExtra("@USERID", this.userId);
		intent.putExtra("@APPUSER", this.appUser);
		intent.putExtra("@CALLBACKINFO", this.callbackInfo);
		intent.putExtra("@CALLBACKURL", this.callbackUrl);
		return intent;
	}

	/***
	 * 
	 * @return resultListener
	 */
	public YijiePayListener getCallbackListener() {
		return resultListener;
	}

	public void pay(Activity context, String desc, YijiePayListener listener,
			Handler mHandler, final Map payInfo) {
		this.payActivity = context;
		this.payInfo = payInfo;

		parsePayMode(payInfo);

		this.resultListener = listener;

		// 银联支付
		if ((rechargeType & 0x10) != 0
				|| (rechargeType & 0x40) != 0) {
			Intent intent = genUppayIntent(payInfo);
			context.startActivity(intent);
		} else if((rechargeType & 8) != 0) {
			// The order string built from the map is sent with the Alipay SDK version;
			// AlipayOrderCallback handles the reply with the same helper and PayTask.
			final AlipayOrderHelper helper = AlipayOrderHelper.getInstance();
			helper.prepare(payInfo);
			
			PayTask alipay = new PayTask(context);
			String order = helper.createOrder(helper.orderRequest);
			
			IPW payload = new IPW();
			payload.writeUTF8WithLength(order, 2);
			payload.writeUTF8WithLength(alipay.getVersion(), 2);
			PayLogger.log("aplipay APLIPAY_GET_ORDERID_REQ: #order:" + order
					+ " #version:" + alipay.getVersion());
			new ComReq().request(context, 
					payload, 
					PayCommands.ORDER_REQUEST,
					PayCommands.ORDER_RESPONSE, 
					new AlipayOrderCallback(helper, alipay));
			
		} else if ((rechargeType & 2) != 0
				|| (rechargeType & 0x20) != 0) {
			ChannelPayHelper.init();
			ChannelPayHelper.prepare(payInfo);
			new WebPayDialog(context, listener);
		} else if ((rechargeType & 0x80) != 0) {

			if(checkPlugin()) {
				WxPluginPayHelper.getInstance().pay(context, payInfo);
			}
			
		}
		// 虚拟币支付
		else if ((rechargeType & 0x100) != 0) {
			AppInfo.setStatus(2);
			
			PayAccountManager manager = PayAccountManager.getInstance();
			// Reads the map that pay() just stored on the shared instance.
			manager.init(instance().payInfo);
			
			// Balance scaled by exchangeRate as a percentage and truncated, e.g. rate 150 and
			// balance 3 give 4.5, sent as 4; a result of 0 or less reports code 6 with no request.
			int price = (int) (manager.exchangeRate/100F * manager.balance);
			if(price <= 0) {
				resultListener.onCallBack(6, "扣除的虚拟币数量要大于1");
			} else {
				IPW payload = new IPW();
				payload.writeUTF8WithLength(String.valueOf(price), 2);
				new ComReq().request(context, 
						payload, 
						PayCommands.VIRTUAL_COIN_REQUEST, 
						PayCommands.VIRTUAL_COIN_RESPONSE, 
						new VirtualCoinPayCallback(manager, context, resultListener));
			}
		}
	}

	public void parsePayMode(Map payInfo) {
		try {
			if (payInfo != null && payInfo.containsKey("@CHARGE")) {
				if (payInfo.containsKey("@CHARGE")) {
					this.chargeFee = (Integer) payInfo.get("@CHARGE");
				}
				if (payInfo.containsKey("@DESC")) {
					this.chargeDesc = (String) payInfo.get("@DESC");
				}
				if (payInfo.containsKey("@ORDER")) {
					this.orderId = (String) payInfo.get("@ORDER");
				}
				if (payInfo.containsKey("@USERID")) {
					this.userId = (String) payInfo.get("@USERID");
				}
				if (payInfo.containsKey("@APPUSER")) {
					this.appUser = (String) payInfo.get("@APPUSER");
				}
				if (payInfo.containsKey("@CALLBACKINFO")) {
					this.callbackInfo = (String) payInfo.get("@CALLBACKINFO");
				}
				if (payInfo.containsKey("@CALLBACKURL")) {
					this.callbackUrl = (String) payInfo.get("@CALLBACKURL");
				}
				if (payInfo.containsKey("@TYPE")) {
					this.rechargeType = (Integer) payInfo.get("@TYPE");
				}
			} else {
				this.rechargeType = 0;
			}

		} catch (Throwable tr) {
			tr.printStackTrace();
		}
	}

	public void onNewIntent(Activity context, Intent intent, int chargeFee,
			Object payInfo) {
	}

}
