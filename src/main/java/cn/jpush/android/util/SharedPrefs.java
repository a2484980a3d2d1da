/*
 * Typed get and put wrappers over one private SharedPreferences file. ConnectionStats keeps its
 * counters here.
 */
package cn.jpush.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The push service's own preferences file. */
public final class SharedPrefs {

    static final String FILE = "push_service";

    private SharedPrefs() {
    }

    /**
     * Looked up on every call. MODE_PRIVATE keeps the file readable only by this app.
     */
    static SharedPreferences of(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void putLong(Context context, String key, long value) {
        // commit writes synchronously and blocks the caller until the value is stored, so a read
        // right after sees it. The other put methods do the same.
        of(context).edit().putLong(key, value).commit();
    }

    public static long getLong(Context context, String key, long fallback) {
        return of(context).getLong(key, fallback);
    }

    public static void putString(Context context, String key, String value) {
        of(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String fallback) {
        return of(context).getString(key, fallback);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        of(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean fallback) {
        return of(context).getBoolean(key, fallback);
    }
}
