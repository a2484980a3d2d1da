/*
 * Static entry points for the payment flow, each forwarding to SFOnlinePayHelper. pay, recharge
 * and rechargeVirtualcoin do not pay directly: each calls getPayParams with a PayCallback,
 * RechargeCallback or VirtualCoinRechargeCallback bound to the YijiePayManager singleton, the
 * payInfo and the activity, and that callback carries the flow on. init passes the app credentials
 * through, and the balance, currency-info and record queries hand their listener over unchanged.
 */
package com.belsanex.ganga.yijiepay;

import android.app.Activity;

import com.belsanex.ganga.base.SFOnlinePayHelper;
import com.belsanex.ganga.base.YijiePayListener;
import com.belsanex.ganga.yj.gangapay.PayCallback;
import com.belsanex.ganga.yj.gangapay.RechargeCallback;
import com.belsanex.ganga.yj.gangapay.VirtualCoinRechargeCallback;
import com.belsanex.ganga.yj.gangapay.YijiePayManager;

public class YijiePayCenter {

    public static void init(Activity activity,String appID, String appKey, String appSecret) {
        SFOnlinePayHelper.init(activity,appID,appKey,appSecret);
    }

    public static void pay(Activity activity,YijiePayInfo payInfo){
        SFOnlinePayHelper.getPayParams(activity,new PayCallback(YijiePayManager.getInstance(), payInfo,activity));
    }

    public static void setPayListener(Activity activity,YijiePayListener listener){
        YijiePayManager manager = YijiePayManager.getInstance();
        // Stored on the shared manager, where YijiePayActivity reads it to report code 5 when its
        // screen is left; a later call replaces the earlier listener.
        manager.listener = listener;
    }

    public static void getBalance(Activity activity, String userId,YijiePayListener listener){
        SFOnlinePayHelper.getBalance(activity,userId,listener);
    }

    public static void recharge(Activity activity,YijiePayInfo payInfo){
        SFOnlinePayHelper.getPayParams(activity,new RechargeCallback(YijiePayManager.getInstance(), payInfo,activity));
    }

    public static void getVCOpenInfo(Activity activity,YijiePayListener listener){
        SFOnlinePayHelper.getVCOpenInfo(activity,listener);
    }

    public static void getRechargeRecord(Activity activity, String userId, int pageNum, YijiePayListener listener){
        SFOnlinePayHelper.getRechargeRecord(activity,userId,pageNum,listener);
    }

    public static void rechargeVirtualcoin(Activity activity,YijiePayInfo payInfo,YijiePayListener listener){

        SFOnlinePayHelper.getPayParams(activity,new VirtualCoinRechargeCallback(YijiePayManager.getInstance(), payInfo,activity,listener));
    }
}
