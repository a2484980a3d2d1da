/*
 * Runs one background looper thread and posts work to it through a Handler. startThread stores the
 * first Runnable and starts a thread whose run prepares a Looper, creates a MessageHandler and
 * posts that Runnable as message 0 before looping. sendDelayed then wraps a callback, code and
 * object in a CallbackMessage and posts it as message 1. stop quits the looper, after which run
 * clears the task so startThread can launch a fresh thread.
 */
package com.belsanex.ganga.yj.statistics;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

@SuppressLint("HandlerLeak")
public final class MessageThread implements Runnable {

	private static MessageThread instance = null;
	private Handler handler = null;
	/**
	 * Non-null from startThread until the loop ends; it is the guard against starting a second
	 * thread.
	 */
	private Runnable task;

	public static MessageThread getInstance() {
		synchronized (MessageThread.class) {
			if (instance == null) {
				instance = new MessageThread();
			}
			return instance;
		}

	}

	/**
	 * Calls made before run has created the handler, or after stop, are logged and dropped rather
	 * than queued.
	 */
	public final void sendDelayed(Callback callback, int what, Object obj, long delayMs) {
		if (handler == null) {
			AppLog.log("handler == null");
		} else {
			CallbackMessage callbackmessage = new CallbackMessage();
			callbackmessage.callback = callback;
			callbackmessage.what = what;
			callbackmessage.obj = obj;
			Message message = handler.obtainMessage();
			message.obj = callbackmessage;
			message.what = 1;
			handler.sendMessageDelayed(message, delayMs);
		}
	}

	public final void startThread(Runnable r) {
		synchronized (this) {
			if (task == null) {
				task = r;
				Thread thread = new Thread(this);
				thread.setUncaughtExceptionHandler(new CrashHandler(16));
				thread.start();
			}
		}
	}

	public final void stop() {
		synchronized (this) {
			if (handler != null) {
				handler.getLooper().quit();
				handler = null;
			}
		}
	}

	public final boolean isRunning() {
		// handler is assigned on the worker thread, so this can still be false just after
		// startThread returns.
		return handler != null;
	}

	@Override
	public final void run() {
		Looper.prepare();
		AppLog.log("handler");
		handler = new MessageHandler();
		if (handler == null) {
			AppLog.log("handler == null");
		} else {
			Message message = handler.obtainMessage();
			message.obj = task;
			message.what = 0;
			handler.sendMessageDelayed(message, 0L);
		}
		Looper.loop();
		task = null;
		AppLog.log("quit");
	}

	private MessageThread() {
		handler = null;
	}

}
