/*
 * Holds the game role's fields and the exit dialog. The account and payment entry points only log
 * their names through Print, while CreateRole and UpdatePlayerInfo both parse role text with
 * setRole.
 */
package com.lanbevex.jyjh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

/**
 * The activity the Unity game calls by method name. CreateRole and UpdatePlayerInfo take the role
 * as space-separated fields in the order roleId roleName roleLevel zoneId zoneName balance vip
 * partyName roleCTime; fields not given keep their values.
 */
public class CommonBaseActivity extends Activity
{
	public static final String TAG = "lylx";

	/**
	 * These start empty, and setRole and UpdateLevel never store null in them.
	 */
	public String roleId = "", roleName = "", roleLevel = "", zoneId = "", zoneName = "", balance = "", vip = "",
			partyName = "", roleCTime = "";

	/** Called when the player confirms Exit; without one, Exit finishes the activity. */
	protected OnSureExitListener exitListener;

	public interface OnSureExitListener
	{
		void onSureExit();
	}

	public void Init()
	{
		Print("Init");
	}

	public void Login()
	{
		Print("Login");
	}

	public void LoginOut()
	{
		Print("LoginOut");
	}

	public void Pay(String param)
	{
		Print("Pay:" + param);
	}

	public void ShowCenter()
	{
		Print("ShowCenter");
	}

	public void CreateRole(String info)
	{
		setRole(info);
	}

	public void UpdatePlayerInfo(String info)
	{
		setRole(info);
	}

	public void UpdateLevel(int level)
	{
		roleLevel = String.valueOf(level);
	}

	private void setRole(String info)
	{
		// A single space separates fields, so a field cannot contain a space, and two spaces in a
		// row give an empty field. Example: "r1 Bob 5" sets roleId, roleName and roleLevel and
		// leaves the other six unchanged; fields past the ninth are ignored.
		String[] f = info.split(" ");
		String[] old = { roleId, roleName, roleLevel, zoneId, zoneName, balance, vip, partyName, roleCTime };
		System.arraycopy(f, 0, old, 0, Math.min(f.length, old.length));
		roleId = old[0]; roleName = old[1]; roleLevel = old[2]; zoneId = old[3]; zoneName = old[4];
		balance = old[5]; vip = old[6]; partyName = old[7]; roleCTime = old[8];
	}

	/** Asks the player to confirm; yes calls exitListener. */
	public void Exit()
	{
		// Dialogs must be built on the UI thread, so Exit can be called from any thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The second button has no listener, so it only closes the dialog.
				new AlertDialog.Builder(CommonBaseActivity.this).setTitle("退出").setMessage("确定退出游戏吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								if (exitListener != null)
									exitListener.onSureExit();
								else
									finish();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
	}

	public void Print(String msg)
	{
		Log.i(TAG, msg);
	}
}
