/*
 * Wraps android.util.Log under one tag. The no-argument methods only record a call site: each goes
 * through at, which reads the stack and logs the caller's class, method and line at a fixed level.
 * The two-argument forms pass the tag and message straight to Log.
 */
package cn.jpush.android.util;

import android.util.Log;

/** Push SDK log: the no-argument forms log where they were called from, at their level. */
public final class Logger {

    static final String TAG = "PushSDK";

    private Logger() {
    }

    private static void at(int level) {
        // Index 0 is at itself and index 1 is the public wrapper, so index 2 is the wrapper's
        // caller. A call to at from any other depth would log the wrong frame.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        Log.println(level, TAG, caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
    }

    public static void trace() { at(Log.VERBOSE); }
    public static void verbose() { at(Log.VERBOSE); }
    public static void logVerbose() { at(Log.VERBOSE); }
    public static void debug() { at(Log.DEBUG); }
    public static void logDebug() { at(Log.DEBUG); }
    public static void info() { at(Log.INFO); }
    public static void logInfo() { at(Log.INFO); }
    public static void warn() { at(Log.WARN); }
    public static void logWarn() { at(Log.WARN); }
    public static void error() { at(Log.ERROR); }
    public static void logException() { at(Log.ERROR); }
    public static void logIoException() { at(Log.ERROR); }
    public static void logDownloadException() { at(Log.ERROR); }

    public static void debug(String tag, String msg) { Log.d(tag, msg); }
    public static void info(String tag, String msg) { Log.i(tag, msg); }
    public static void warn(String tag, String msg) { Log.w(tag, msg); }
    public static void error(String tag, String msg) { Log.e(tag, msg); }
}
