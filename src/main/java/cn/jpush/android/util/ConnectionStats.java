/*
 * Persists login statistics in the SharedPrefs file: a login count, a failure count, a login
 * duration and the server time that opened the current period. Every value is stored as a long,
 * and the counts are narrowed to int on read. resetCounters clears the three tallies but keeps the
 * period start, while resetPeriod clears only the start time.
 */
package cn.jpush.android.util;

import android.content.Context;

/** Login counters of the push connection, kept over one statistics period. */
public final class ConnectionStats {

    static final String LOGIN_COUNT = "stats_login_count";
    static final String LOGIN_FAIL_COUNT = "stats_login_fail_count";
    static final String LOGIN_DURATION = "stats_login_duration";
    static final String FIRST_SERVER_TIME = "stats_first_server_time";

    private ConnectionStats() {
    }

    /**
     * Stored as a long by setLoginCount, and a missing key reads as 0.
     */
    public static int getLoginCount(Context context) {
        return (int) SharedPrefs.getLong(context, LOGIN_COUNT, 0);
    }

    public static void setLoginCount(Context context, int count) {
        SharedPrefs.putLong(context, LOGIN_COUNT, count);
    }

    public static int getLoginFailCount(Context context) {
        return (int) SharedPrefs.getLong(context, LOGIN_FAIL_COUNT, 0);
    }

    public static void setLoginFailCount(Context context, int count) {
        SharedPrefs.putLong(context, LOGIN_FAIL_COUNT, count);
    }

    public static void setLoginDuration(Context context, long millis) {
        SharedPrefs.putLong(context, LOGIN_DURATION, millis);
    }

    public static long getFirstServerTime(Context context) {
        return SharedPrefs.getLong(context, FIRST_SERVER_TIME, 0);
    }

    public static void setFirstServerTime(Context context, long time) {
        SharedPrefs.putLong(context, FIRST_SERVER_TIME, time);
    }

    /**
     * Leaves FIRST_SERVER_TIME untouched, so the period keeps its start. Each setter commits on
     * its own, so the three writes are separate.
     */
    public static void resetCounters(Context context) {
        setLoginCount(context, 0);
        setLoginFailCount(context, 0);
        setLoginDuration(context, 0);
    }

    /** Ends the period: the next login's server time starts a new one. */
    public static void resetPeriod(Context context) {
        // Zero is also the read fallback, so after this the key reads as it did before any time
        // was stored.
        setFirstServerTime(context, 0);
    }
}
