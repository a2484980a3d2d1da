/*
 * Adds a push-service start to the base game activity's creation.
 */
package com.lanbevex.jyjh;

import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.service.PushService;

/** The game activity that starts the push service when it is created. */
public class CommonActivityWithJPush extends CommonBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs after the base setup. Each creation, recreation included, sends another start
		// request to the service.
		startService(new Intent(this, PushService.class));
	}
}
