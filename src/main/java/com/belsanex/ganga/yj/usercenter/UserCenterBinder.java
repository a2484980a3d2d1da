/*
 * Runs on binder threads and hands the two floating-menu codes to the service's handler as queued
 * messages, so onTransact returns before the handler acts. data and reply are never touched.
 */
package com.belsanex.ganga.yj.usercenter;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.belsanex.ganga.core.SFService;

/**
 * The one binder of {@link SFService}: a transaction whose code is one of the service's task
 * codes becomes that message on the service's handler.
 */
public final class UserCenterBinder extends Binder {

	private volatile SFService service;

	public UserCenterBinder(SFService service) {
		this.service = service;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// The field is read once, so a concurrent release cannot null it between the check and the
		// use.
		SFService s = service;
		if (s == null || (code != SFService.TASK_CODE_SHOW_FLOATING_MENU && code != SFService.TASK_CODE_DISMISS_FLOATING_MENU)) {
			return super.onTransact(code, data, reply, flags);
		}
		s.mHandler.sendEmptyMessage(code);
		return true;
	}

	@Override
	public boolean isBinderAlive() {
		return service != null;
	}

	/** Hides the hotspot and lets go of the service; later transactions are refused. */
	public void release() throws RemoteException {
		SFService s = service;
		// Cleared before dismissing, so any transaction arriving meanwhile is already refused.
		service = null;
		if (s != null) {
			// handleMessage is called directly rather than queued, so the hotspot is dealt with on
			// the calling thread before release returns.
			s.mHandler.handleMessage(s.mHandler.obtainMessage(SFService.TASK_CODE_DISMISS_FLOATING_MENU));
		}
	}
}
