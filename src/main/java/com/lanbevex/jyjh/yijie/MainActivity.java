/*
 * Connects the Unity side, reached through U3DInterface, to the SFOnlineHelper SDK, forwarding
 * activity lifecycle, login, logout, payment, role reports and exit. onCreate reads the channel
 * and market codes from manifest meta-data. Init then uses the channel to choose the keys for role
 * reports, and Pay uses both codes to shape the product code. Login and logout callbacks update
 * the shared LoginHelper singleton and post a login query string or a logout message back to
 * Unity. Create-role, enter-game and level-up events all refill one shared JSONObject from the
 * inherited role fields before sending it.
 */
package com.lanbevex.jyjh.yijie;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.belsanex.ganga.base.IUtils;
import com.belsanex.cn.ganga.helper.SFOnlineExitListener;
import com.belsanex.cn.ganga.helper.SFOnlineHelper;
import com.belsanex.cn.ganga.helper.SFOnlineLoginListener;
import com.belsanex.cn.ganga.helper.SFOnlinePayResultListener;
import com.belsanex.cn.ganga.helper.SFOnlineUser;
import com.lanbevex.jyjh.CommonActivityWithJPush;
import com.lanbevex.jyjh.CommonBaseActivity;
import com.lanbevex.jyjh.MessageType;
import com.lanbevex.jyjh.U3DInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CommonActivityWithJPush implements SFOnlineLoginListener 
{
	/**
	 * Placeholders only; onCreate overwrites both from meta-data, so these defaults are seen only
	 * before that.
	 */
	private String channel = "default";
	private String market = "0";
	/**
	 * Default setData keys; Init swaps them for channels that expect other spellings, so it must
	 * run before any role report.
	 */
	private String createRoleType = "createrole";
	private String enterGameType = "enterSever";
	private String levelUpType = "levelup";
	private String exitType = "exit";
	private Map<String, String> vipLevels = new HashMap<String, String>();
	private LoginHelper helper;
	/**
	 * One object shared by CreateRole, UpdatePlayerInfo, UpdateLevel and onExit; each refill
	 * overwrites the same keys.
	 */
	private JSONObject roleInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Every lifecycle override calls super first and then forwards the same event to the SDK.
		SFOnlineHelper.onCreate(this);

		SFOnlineHelper.setLoginListener(this, this);
		
		helper = LoginHelper.instance();
		
		roleInfo = new JSONObject();
		
		// Drops the first character of each meta-data value, so a missing or empty value throws
		// here.
		channel = IUtils.getMetaDataString(this, "channel").substring(1);
		market = IUtils.getMetaDataString(this, "market").substring(1);
		
		setVIP();

		Print("易接.OnCreate:" + channel + "," + market);
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		SFOnlineHelper.onDestroy(this);
	}

	@Override
	public void onRestart() 
	{
		super.onRestart();
		SFOnlineHelper.onRestart(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		SFOnlineHelper.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SFOnlineHelper.onResume(this);
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		SFOnlineHelper.onStop(this);
	}

	@Override
	public void Exit() 
	{
		Print("Exit");
		super.Exit();
	}

	@Override
	public void Login()
	{
		// Only the log line is guarded; the SDK login call below runs whether or not a user is
		// already logged in.
		if(helper.isLogin())
			Print("易接.Login");
		SFOnlineHelper.login(this, "Login");
	}

	@Override
	public void LoginOut()
	{
		// Sends a null payload, unlike onLogout, which sends the string "null".
		super.LoginOut();
		U3DInterface.SendMessage(MessageType.ON_LOGOUT, null);
	}

	@Override
	public void Pay(String param)
	{
		Print("易接.充值:" + param);
		
		// Expects at least four space-separated tokens: price, product code, an extra id and a
		// product name. A non-numeric price or fewer tokens throws.
		String[] array = param.split(" ");
		int price = Integer.parseInt(array[0]);
		String code = array[1];
		// Price is scaled by 100 before it goes to the SDK, so an input of "6 ..." is sent as 600.
		int payMoney = price * 100;
		
		if(channel.equalsIgnoreCase("lenovoand")||channel.equalsIgnoreCase("wyh"))
		{
			// Multiplication binds first, then string concatenation: price 6 with code "abc" gives
			// "60abc".
			code = price * 10 + code;
		}
		
		// Checked after the channel rule, so for this market it replaces any channel prefix, e.g.
		// price 6 gives "hlxy6".
		if(market.equalsIgnoreCase("300001"))
			code = "hlxy" + price ;
		
		Print(code + ", " + payMoney);
		
		// The SDK gets the extra id with the channel and market appended, separated by "|".
		String extra = array[2] + "|" + channel + "|" + market;
		String productName = array[3];
		
		Print("价格---" + payMoney);
		SFOnlineHelper.pay(this, payMoney, code, 1, extra, productName, new SFOnlinePayResultListener() {

			@Override
			public void onSuccess(String s) {
				
				Print("易接充值成功:" + s);
			}

			@Override
			public void onFailed(String s) {
				
				Print("易接充值失败:" + s);
			}

			@Override
			public void onOderNo(String s) 
			{
				Print("易接 订单号:" + s);
			}
		});
	}

	@Override
	public void ShowCenter() 
	{
		super.ShowCenter();
		// Centre button is wired to SDK logout; the logout result comes back through onLogout.
		SFOnlineHelper.logout(this, "LoginOut");
	}

	@Override
	public void UpdateLevel(int level) 
	{
		super.UpdateLevel(level);
		
		Print("易接.UpdateLevel:" + level + "," + roleName);

		String vip_level = vipLevels.get(vip);
		try {
			roleInfo.put("roleId", roleId);
			roleInfo.put("roleName", roleName);
			roleInfo.put("roleLevel", roleLevel);
			roleInfo.put("zoneId", zoneId);
			roleInfo.put("zoneName", zoneName);
			roleInfo.put("balance", balance);
			roleInfo.put("vip", vip);
			roleInfo.put("partyName", partyName);
			roleInfo.put("roleCTime", roleCTime);
			// Modification time is whole seconds since the epoch, as a string.
			roleInfo.put("roleLevelMTime", System.currentTimeMillis() / 1000 +"");
		} catch (JSONException e) {

			e.printStackTrace();
		}

		// Level-up report is sent under levelUpType, whose value depends on the channel chosen in
		// Init.
		SFOnlineHelper.setData(this, levelUpType, roleInfo.toString());
		
		Print("UpdateLevel----"+"channel="+channel+"    key=" + levelUpType + "  roleInfo=" + roleInfo.toString());
	}

	@Override
	public void UpdatePlayerInfo(String info) 
	{
		super.UpdatePlayerInfo(info);
		
		Print("易接.UpdatePlayerInfo:" + info);
		
		// Unlike the other role reports, this also passes the role through the SDK's dedicated
		// setter before the JSON report.
		SFOnlineHelper.setRoleData(this, roleId, roleName, roleLevel, zoneId, zoneName);
		
		try {
			roleInfo.put("roleId", roleId);
			roleInfo.put("roleName", roleName);
			roleInfo.put("roleLevel", roleLevel);
			roleInfo.put("zoneId", zoneId);
			roleInfo.put("zoneName", zoneName);
			roleInfo.put("balance", balance);
			roleInfo.put("vip", vip);
			roleInfo.put("partyName", partyName);
			roleInfo.put("roleCTime", roleCTime);
			roleInfo.put("roleLevelMTime", System.currentTimeMillis() / 1000+"");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		
		
		SFOnlineHelper.setData(this, enterGameType, roleInfo.toString());

		Print("UpdatePlayerInfo----"+"key=" + enterGameType + "    channel="+channel+"  roleInfo=" + roleInfo.toString());
	}

	@Override
	public void Init()
	{
		super.Init();

		Print("易接.Init: channelId:" + IUtils.getChannelId());
		
		// Some channels expect different setData keys
		if (channel.equalsIgnoreCase("49hf") || channel.equalsIgnoreCase("49you") || channel.equalsIgnoreCase("49lhsy")) 
		{
			
			// Channels not matched here keep the field defaults.
			createRoleType = "createRole";
			enterGameType = "enterServer";
			levelUpType = "levelUp";

		}
		else if (channel.equalsIgnoreCase("kuaiyong")) 
		{
			
			createRoleType = "createrole";
			enterGameType = "gamestart";
			levelUpType = "levelup";
			exitType = "gameexit";
			
			// Tells the Unity side to show its centre entry for this channel.
			U3DInterface.Call("CheckShowCenter", "true");
		}
		else if (channel.equalsIgnoreCase("ouwan")) 
		{
			createRoleType = "createrole";
			enterGameType = "gamestart";
			levelUpType = "updatelevel";
		}
	}

	/**
	 * Fallback exit used when the SDK has no exit screen: installs a confirm listener on the base
	 * class, then runs the base exit flow, which ends the process once it is confirmed.
	 */
	private void CallBaseExit() 
	{
		exitListener = new CommonBaseActivity.OnSureExitListener() 
		{
			@Override
			public void onSureExit() 
			{
				System.exit(0);
				finish();
			}
		};

		super.Exit();
	}

	@Override
	public void CreateRole(String info) 
	{
		super.CreateRole(info);
		
		Print("易接.CreateRole:" + info);

		try {
			roleInfo.put("roleId", roleId);
			roleInfo.put("roleName", roleName);
			roleInfo.put("roleLevel", roleLevel);
			roleInfo.put("zoneId", zoneId);
			roleInfo.put("zoneName", zoneName);
			roleInfo.put("balance", balance);
			roleInfo.put("vip", vip);
			roleInfo.put("partyName", partyName);
			roleInfo.put("roleCTime", roleCTime);
			roleInfo.put("roleLevelMTime", System.currentTimeMillis() / 1000+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		SFOnlineHelper.setData(this, createRoleType, roleInfo.toString());
	}

	@Override
	public void onLoginSuccess(SFOnlineUser sfOnlineUser, Object o)
	{
		if(helper != null)
		{
			MessageType msgType = MessageType.ON_LOGIN;
			
			// The old user id is compared before setOnlineUser replaces it; a different id on an
			// existing session reports a user change instead of a fresh login.
			if(helper.isLogin())
			{
				if(!TextUtils.equals(LoginHelper.user.getChannelUserId(), sfOnlineUser.getChannelUserId()))
					msgType = MessageType.ON_CHANGE_USER;
			}
			
			helper.setOnlineUser(sfOnlineUser);
			helper.setLogin(true);
			
			try
			{
				// Returns a query fragment starting with "&" and carrying package, channel, sdk,
				// app, uin and sess; uin and sess are URL-encoded as UTF-8.
				String newParams = createLoginURL();
				Print("易接.onLoginSuccess:" + newParams);
				
				U3DInterface.SendMessage(msgType, newParams);
			}
			catch(Exception e)
			{
				// Any failure here only logs, so Unity gets no login message.
				Log.e(TAG, "onLoginSuccess.ERROR:" + e.toString());
			}
		}
	}

	@Override
	public void onLoginFailed(String s, Object o)
	{
		Print("易接.onLoginFailed:" + s + ", " + o);
	}

	@Override
	public void onLogout(Object o) 
	{
		Print("易接.onLogout");
		if(helper != null)
		{
			helper.setOnlineUser(null);
			helper.setLogin(false);
			// Session state is cleared at once, but Unity hears about the logout only 200 ms later
			// on the helper's handler.
			helper.getHandler(this).postDelayed(new Runnable()
			{
				@Override
				public void run() 
				{
					U3DInterface.SendMessage(MessageType.ON_LOGOUT, "null");
					if (channel.equalsIgnoreCase("kuaiyong")) 
					{
						// For this channel a logout immediately reopens the SDK login.
						SFOnlineHelper.login(MainActivity.this, "Login");
					}
				}
			}, 200);
		}
	}

	private String createLoginURL() throws UnsupportedEncodingException 
	{
		String newParams = null;
		// Returns null and shows a toast when no SDK user is stored.
		if (null != helper && null != helper.getOnlineUser())
		{
			SFOnlineUser onlineUser = helper.getOnlineUser();
			newParams = "&package=" + market + "&channel=" + channel + "&sdk=" + onlineUser.getChannelId() + "&app="
					+ onlineUser.getProductCode() + "&uin=" + URLEncoder.encode(onlineUser.getChannelUserId(), "utf-8") + "&sess="
					+ URLEncoder.encode(onlineUser.getToken(), "utf-8");
		}
		else
			Toast.makeText(this, "未登录", Toast.LENGTH_SHORT).show();

		return newParams;
	}
	
	private void setVIP()
	{
		// Maps codes "100" to "111" onto VIP levels "1" to "12", e.g. "105" gives "6".
		vipLevels.put("100", "1");
		vipLevels.put("101", "2");
		vipLevels.put("102", "3");
		vipLevels.put("103", "4");
		vipLevels.put("104", "5");
		vipLevels.put("105", "6");
		vipLevels.put("106", "7");
		vipLevels.put("107", "8");
		vipLevels.put("108", "9");
		vipLevels.put("109", "10");
		vipLevels.put("110", "11");
		vipLevels.put("111", "12");
	}
	
	public void GetChannelID()
	{
		Print("易接.GetChannelID: " + channel + "," + market);
		
		// Unity receives channel and market in a single space-separated string.
		U3DInterface.Call("sdk_logo", "ReceiveChannelID", channel + " " + market);
	}

	public void onExit()
	{
		Print("易接.Exit");
		try
		{
			// Passes the JSONObject itself, not its string form; a failure only logs, so exit
			// still proceeds.
			SFOnlineHelper.setData(this, exitType, roleInfo);
		}
		catch (Exception e)
		{
			Print("setdata异常" + e.toString());
		}
		SFOnlineHelper.exit(this, new SFOnlineExitListener()
		{
			@Override
			public void onSDKExit(boolean isSDKExit)
			{
				// If the SDK reports false, nothing happens and the app keeps running.
				if (isSDKExit) 
				{
					Print("SDK有退出方法及界面，回调该函数Exit");
					System.exit(0);
					finish();
				}
			}

			@Override
			public void onNoExiterProvide()
			{
				Print("SDK没有退出方法及界面，回调该函数Exit");
				// No SDK exit screen, so the base class confirmation dialog handles exit.
				CallBaseExit();
			}
		});
	}
}
