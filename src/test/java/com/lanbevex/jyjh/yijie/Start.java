/*
 * A JUnit entry point for manual runs. It replays the semicolon-separated call script from the
 * "calls" property against a MainActivity under Robolectric and prints each step. ShadowLog.stream
 * is replaced so only lines logged under the activity's tag are printed, and a security manager
 * turns System.exit into a SecurityException that stops the script. Both are restored in finally.
 */
package com.lanbevex.jyjh.yijie;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.lanbevex.jyjh.CommonBaseActivity;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches MainActivity under Robolectric with the stand-ins and makes the calls Unity
 * would make, given as -Dcalls="Init;Login;Pay 6 gem01 x Gems;GetChannelID;onExit" (method, then
 * its argument). "yes"/"no" answer the dialog on screen. -Dchannel / -Dmarket replace the
 * manifest's values. Prints what reaches the Unity and SDK stand-ins and the activity's log.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
		// Only properties that are set override the manifest, and they get the same leading
		// underscore that MainActivityTest.start writes.
		for (String key : new String[] { "channel", "market" })
			if (System.getProperty(key) != null)
				meta.putString(key, "_" + System.getProperty(key));
		// Marks where the message starts in a Robolectric log line.
		final String tag = "/" + CommonBaseActivity.TAG + ": ";
		ShadowLog.stream = new PrintStream(System.out, true)
		{
			@Override
			public void println(String s)
			{
				// A line containing "/TAG: msg" prints as "[log] msg"; all other log lines are
				// dropped.
				if (s.contains(tag))
					super.println("[log] " + s.substring(s.indexOf(tag) + tag.length()));
			}
		};
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkExit(int status)
			{
				// This message is printed with a "[process]" prefix and ends the run.
				throw new SecurityException("ends: System.exit(" + status + ")");
			}
		});
		try
		{
			run(Robolectric.buildActivity(MainActivity.class).setup().get());
		}
		finally
		{
			System.setSecurityManager(null);
			ShadowLog.stream = null;
		}
	}

	private void run(MainActivity act) throws Exception
	{
		Intent service = shadowOf(act).getNextStartedService();
		// Prints null when the activity started no service.
		System.out.println("[Android] started service " + (service == null ? null : service.getComponent().getClassName()));
		AlertDialog shown = null;
		// With no "calls" property the script is "", which splits into one empty call that is
		// skipped.
		for (String call : System.getProperty("calls", "").split(";"))
		{
			// The split limit of 2 keeps spaces in the argument: "Pay 6 gem01 x Gems" gives method
			// "Pay" and argument "6 gem01 x Gems".
			String[] p = call.trim().split(" ", 2);
			if (p[0].isEmpty())
				continue;
			System.out.println("> " + call.trim());
			try
			{
				if (p[0].equals("yes") || p[0].equals("no"))
					ShadowAlertDialog.getLatestAlertDialog().getButton(p[0].equals("yes") ? DialogInterface.BUTTON_POSITIVE
							: DialogInterface.BUTTON_NEGATIVE).performClick();
				else
					invoke(act, p);
				// Advances the clock 300 ms after each step, past the 200 ms delayed logout seen
				// in MainActivityTest.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			}
			catch (Throwable e)
			{
				// Reflective calls wrap what the method threw, so the cause is unwrapped before it
				// is reported.
				Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
				System.out.println(t instanceof SecurityException ? "[process] " + t.getMessage() : "[error] " + t);
				// Only an exit stops the script; any other error is printed and the next call
				// runs.
				if (t instanceof SecurityException)
					return;
			}
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A dialog is reported once: only when it differs from the one seen after the last
			// step and is showing.
			if (d != null && d != shown && d.isShowing())
				System.out.println("[dialog] " + shadowOf(d).getTitle() + " " + shadowOf(d).getMessage() + " (yes/no)");
			shown = d;
		}
	}

	private static void invoke(MainActivity act, String[] p) throws Exception
	{
		// Matches on name and argument count, and the first public method found wins.
		for (Method m : MainActivity.class.getMethods())
			if (m.getName().equals(p[0]) && m.getParameterCount() == p.length - 1)
			{
				// Converts the argument to an int for int parameters, so "UpdateLevel 4" passes 4;
				// a non-number throws, and run prints it as an error.
				Object arg = p.length < 2 ? null : m.getParameterTypes()[0] == int.class ? Integer.parseInt(p[1]) : p[1];
				m.invoke(act, p.length < 2 ? new Object[0] : new Object[] { arg });
				return;
			}
		// Reached when no public method matches both the name and the argument count.
		System.out.println("[error] no call " + p[0] + " with " + (p.length - 1) + " argument(s)");
	}
}
