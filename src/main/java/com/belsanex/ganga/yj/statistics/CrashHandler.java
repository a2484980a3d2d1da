/*
 * Uncaught-exception handler that logs the thread name, the exception and at most maxFrames stack
 * frames, then stops the MessageThread singleton.
 */
package com.belsanex.ganga.yj.statistics;

/**
 * Logs what ended the {@link MessageThread} (the first {@code maxFrames} stack frames) and stops
 * it, so that later posts are logged as dropped.
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final int maxFrames;

	CrashHandler(int maxFrames) {
		this.maxFrames = maxFrames;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		StringBuilder sb = new StringBuilder(thread.getName()).append(": ").append(e);
		StackTraceElement[] frames = e.getStackTrace();
		// For example, maxFrames 3 on a 20-frame trace logs the top three frames, and 0 logs only
		// the exception line.
		for (int i = 0; i < frames.length && i < maxFrames; i++) {
			sb.append("\n\tat ").append(frames[i]);
		}
		AppLog.log(sb.toString());
		MessageThread.getInstance().stop();
	}
}
