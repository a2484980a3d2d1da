/*
 * Static entry points that either delegate to the SFPayInterface singleton or build a binary
 * request for the account and pay-parameter services. Each request method writes its fields into
 * an IPW payload and pairs a request command with its response command from PayCommands. It hands
 * a callback that wraps the singleton manager and the caller's listener to a new ComReq, so
 * results reach the listener asynchronously. createOrder instead starts a PayHelper payment on the
 * UI thread.
 */
package com.belsanex.ganga.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.belsanex.ganga.utils.ComReq;
import com.belsanex.ganga.utils.IPW;
import com.belsanex.ganga.yijie.pay.PayAccountManager;
import com.belsanex.ganga.yijie.pay.PayCommands;
import com.belsanex.ganga.yijie.pay.PayParamsCallback;
import com.belsanex.ganga.yijie.pay.PayParamsManager;
import com.belsanex.ganga.yijie.pay.VCOpenInfoCallback;
import com.belsanex.ganga.yijie.pay.BalanceCallback;
import com.belsanex.ganga.yijie.pay.RechargeRecordCallback;

import java.util.Map;

public class SFOnlinePayHelper {
	/**
	 * Returns immediately. The PayCallbackParser and PayHelper are built inside the posted
	 * Runnable, so payYjGa always runs on the activity's UI thread, whichever thread called this.
	 */
	public static void createOrder(Activity activity, PayInfo payInfo, DoAfter doAfter)
	{
		activity.runOnUiThread(new Runnable(){
		    public void run(){
		    	PayCallbackParser callback = new PayCallbackParser(doAfter, payInfo);
		    	PayHelper ph = new PayHelper(activity, payInfo, callback);
				ph.payYjGa();
		    }
		});

	}
	
	public static void pay(Activity activity, String sn, YijiePayListener yijiePayListener, Handler handler, Map globalData)
	{
		SFPayInterface.instance().pay(activity, sn, yijiePayListener, handler, globalData);
	}

	public static void init(Activity activity, String serverUrl, String payUrl, String SNAppid)
	{
		SFPayInterface.instance().init(activity, SNAppid, serverUrl, payUrl);
	}

	public static void onNewIntent(Activity activity, Intent intent, int chargeFee, Object payInfo)
	{
		SFPayInterface.instance().onNewIntent(activity, intent, chargeFee, payInfo);
	}

	public static void onReceiver(Context context, Intent intent)
	{
		SFPayInterface.instance().onReceiver(context, intent);
	}

	// yjpay

	public static void getVCOpenInfo(Activity activity, YijiePayListener listener)
	{
		PayAccountManager manager = PayAccountManager.getInstance();
		IPW payload = new IPW();
		// The payload holds only the channel id from IUtils.getChannelId, which reads the context
		// stored by IUtils.init. Without that init the context is null and the id falls back to
		// its default.
		payload.writeUTF8WithLength(IUtils.getChannelId(), 2);
		VCOpenInfoCallback callback = new VCOpenInfoCallback(manager, listener);
		new ComReq().request(activity, false, payload, PayCommands.VC_OPEN_INFO_REQ_CMD, PayCommands.VC_OPEN_INFO_RSP_CMD, callback);
	}

	public static void getBalance(Activity activity, String userId, YijiePayListener listener)
	{
		PayAccountManager manager= PayAccountManager.getInstance();
		IPW payload = new IPW();
		payload.writeUTF8WithLength(userId, 2);
		BalanceCallback callback = new BalanceCallback(manager, listener);
		new ComReq().request(activity, false, payload, PayCommands.BALANCE_REQ_CMD, PayCommands.BALANCE_RSP_CMD, callback);
	}

	public static void getRechargeRecord(Activity activity, String userId, int pageNum, YijiePayListener listener)
	{
		PayAccountManager manager = PayAccountManager.getInstance();
		IPW payload = new IPW();
		// The payload carries the user id and then two single-byte fields, both written as 0.
		payload.writeUTF8WithLength(userId, 2);
		payload.writeU8(0);
		payload.writeU8(0);
		RechargeRecordCallback callback = new RechargeRecordCallback(manager, listener);
		new ComReq().request(activity, false, payload, PayCommands.RECHARGE_RECORD_REQ_CMD, PayCommands.RECHARGE_RECORD_RSP_CMD, callback);
	}
	
	public static void getPayParams(Activity activity, YijiePayListener listener)
	{
		PayParamsManager manager = PayParamsManager.getInstance();
		IPW ipw = new IPW();
		// The middle app id is sent as its decimal string, for example 1001 becomes "1001". This
		// request uses the ComReq overload without the boolean flag that the other requests pass
		// as false.
		ipw .writeUTF8WithLength(IUtils.getMiddleAppid() + "", 2);
		PayParamsCallback callback = new PayParamsCallback(manager, listener);
		new ComReq().request(activity, ipw, PayCommands.PAY_PARAMS_REQ_CMD, PayCommands.PAY_PARAMS_RSP_CMD, callback);
	}

}
