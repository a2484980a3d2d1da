/*
 * Any what other than 0 takes the callback path and must carry a CallbackMessage, whose own what
 * and obj are passed on to the callback.
 */
package com.belsanex.ganga.yj.statistics;

import android.os.Handler;
import android.os.Message;

/** The {@link MessageThread}'s handler: message 0 runs the thread's start task, 1 a posted {@link Callback}. */
final class MessageHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			((Runnable) msg.obj).run();
		} else {
			CallbackMessage m = (CallbackMessage) msg.obj;
			m.callback.onMessage(m.what, m.obj);
		}
	}
}
