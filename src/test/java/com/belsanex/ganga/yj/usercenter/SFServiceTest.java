/*
 * Tests the floating-menu service under Robolectric. Binder transactions ask it to show or dismiss
 * a window, and the window's presence is read from the shadow window manager. top() fakes which
 * activity is on top, send() transacts and then runs the main looper, and later() advances the
 * clock by UserCenterHandler.CHECK_DELAY so one periodic check runs. The tests show that a show
 * request stays pending and follows the top activity until it is dismissed or the service is
 * destroyed.
 */
package com.belsanex.ganga.yj.usercenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import com.belsanex.ganga.core.SFService;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SFServiceTest {

	private ServiceController<SFService> controller;
	private SFService service;

	@Before
	public void setUp() {
		// A fresh service is created for each test, so no window or flag carries over.
		controller = Robolectric.buildService(SFService.class).create();
		service = controller.get();
	}

	private void top(String pkg, String cls) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, cls);
		// Replaces the whole task list with a single task, whose top activity is the one the
		// service sees.
		shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	private List<View> windows() {
		// The views the service has added through the window manager and not yet removed.
		ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	private boolean send(IBinder binder, int code) throws Exception {
		// Sends an empty parcel with no reply; the result tells whether the binder accepted the
		// code.
		boolean handled = binder.transact(code, Parcel.obtain(), null, 0);
		// Runs whatever the transaction posted to the main thread, so the window state is final
		// when send returns.
		shadowOf(Looper.getMainLooper()).idle();
		return handled;
	}

	private void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UserCenterHandler.CHECK_DELAY));
	}

	@Test
	public void bindShowDismissDestroy() throws Exception {
		IBinder binder = service.onBind(new Intent());
		// While the service is alive, every bind returns the same binder.
		assertSame(binder, service.onBind(new Intent()));
		assertNotNull(service.mHotspot);
		assertTrue(windows().isEmpty());

		top(service.getPackageName(), "com.lanbevex.jyjh.yijie.MainActivity");
		assertTrue(send(binder, SFService.TASK_CODE_SHOW_FLOATING_MENU));
		assertTrue(service.isShow);
		assertEquals(1, windows().size());
		// The single window is an ImageView whose image has been set.
		assertNotNull(((android.widget.ImageView) windows().get(0)).getDrawable());

		send(binder, SFService.TASK_CODE_DISMISS_FLOATING_MENU);
		assertFalse(service.isShow);
		assertTrue(windows().isEmpty());

		controller.destroy();
		// Destroy kills the old binder, and a later bind gets a new one.
		assertFalse(binder.isBinderAlive());
		assertNotSame(binder, service.onBind(new Intent()));
	}

	@Test
	public void showFollowsTopActivityUntilDismissed() throws Exception {
		IBinder binder = service.onBind(new Intent());
		String pkg = service.getPackageName();
		// With the activity named by USER_CENTER_ACTIVITY[0] on top, a show request adds no window
		// yet.
		top(pkg, new String(SFService.USER_CENTER_ACTIVITY[0]));
		send(binder, SFService.TASK_CODE_SHOW_FLOATING_MENU);
		assertFalse(service.isShow);
		assertTrue(windows().isEmpty());

		top(pkg, "com.lanbevex.jyjh.yijie.MainActivity");
		// The request was kept: once another activity of the same package is on top, the next
		// check shows the window.
		later();
		assertTrue(service.isShow);
		assertEquals(1, windows().size());

		top("other.app", "other.app.Main");
		// An activity of another package on top hides the window at the next check.
		later();
		assertFalse(service.isShow);
		assertTrue(windows().isEmpty());

		top(pkg, "com.lanbevex.jyjh.yijie.MainActivity");
		send(binder, SFService.TASK_CODE_DISMISS_FLOATING_MENU);
		// After a dismiss, later checks do not show the window again, even with the package's own
		// activity on top.
		later();
		assertTrue(windows().isEmpty());
	}

	@Test
	public void destroyHidesAndReleasedBinderRefuses() throws Exception {
		IBinder binder = service.onBind(new Intent());
		top(service.getPackageName(), "com.lanbevex.jyjh.yijie.MainActivity");
		send(binder, SFService.TASK_CODE_SHOW_FLOATING_MENU);
		assertEquals(1, windows().size());

		controller.destroy();
		assertTrue(windows().isEmpty());
		assertFalse(service.isShow);
		// A binder released by destroy refuses the transaction and returns false.
		assertFalse(send(binder, SFService.TASK_CODE_SHOW_FLOATING_MENU));
		later();
		// No delayed check left over from before destroy adds a window back.
		assertTrue(windows().isEmpty());
	}
}
