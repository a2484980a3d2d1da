/*
 * Runs on the main looper and keeps at most one pending HANDLE_CHECK_ACTIVITY. That message polls
 * isSelf once a second and shows or hides the hotspot for as long as requested stays true.
 */
package com.belsanex.ganga.yj.usercenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belsanex.ganga.core.SFService;

/**
 * The service's handler. A show request keeps the hotspot up while the app's own activity is on
 * top ({@link SFService#isSelf()}), re-checked every {@link #CHECK_DELAY} ms; dismiss hides it.
 */
public final class UserCenterHandler extends Handler {

	static final long CHECK_DELAY = 1000L;

	private final SFService service;
	private boolean requested;

	public UserCenterHandler(SFService service) {
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SFService.TASK_CODE_SHOW_FLOATING_MENU:
			requested = true;
			// fall through: show it now if the app is on top
		case SFService.HANDLE_CHECK_ACTIVITY:
			// Removing pending checks first stops repeated show requests from starting extra
			// polling loops.
			removeMessages(SFService.HANDLE_CHECK_ACTIVITY);
			if (!requested) {
				break;
			}
			boolean self = service.isSelf();
			// Only a change of state touches the window. Example: the hotspot is shown while the
			// app is in front; at the next check after the app leaves, isSelf is false and the
			// hotspot is dismissed.
			if (self != service.isShow) {
				if (self) {
					service.mHotspot.show();
				} else {
					service.mHotspot.dismiss();
				}
				service.isShow = self;
			}
			sendEmptyMessageDelayed(SFService.HANDLE_CHECK_ACTIVITY, CHECK_DELAY);
			break;
		case SFService.TASK_CODE_DISMISS_FLOATING_MENU:
			requested = false;
			removeMessages(SFService.HANDLE_CHECK_ACTIVITY);
			service.mHotspot.dismiss();
			service.isShow = false;
			break;
		default:
			break;
		}
	}
}
