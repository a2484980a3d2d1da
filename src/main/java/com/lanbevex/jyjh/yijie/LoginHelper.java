/*
 * A lazily made single instance holds the login flag and a main-thread handler, while the user
 * sits in a static field shared by every caller.
 */
package com.lanbevex.jyjh.yijie;

import android.content.Context;
import android.os.Handler;

import com.belsanex.cn.ganga.helper.SFOnlineUser;

/** Keeps the signed-in SDK user and the login state for the whole app. */
public class LoginHelper
{
	private static LoginHelper helper;
	public static SFOnlineUser user;
	private boolean login;
	private Handler handler;

	public static synchronized LoginHelper instance()
	{
		if (helper == null)
			helper = new LoginHelper();
		return helper;
	}

	public boolean isLogin()
	{
		return login;
	}

	public void setLogin(boolean login)
	{
		this.login = login;
	}

	public SFOnlineUser getOnlineUser()
	{
		return user;
	}

	public void setOnlineUser(SFOnlineUser onlineUser)
	{
		user = onlineUser;
	}

	/** A handler on the main thread. */
	public Handler getHandler(Context context)
	{
		// Built from the first caller's context; later contexts are ignored and the same handler
		// is returned.
		if (handler == null)
			handler = new Handler(context.getMainLooper());
		return handler;
	}
}
