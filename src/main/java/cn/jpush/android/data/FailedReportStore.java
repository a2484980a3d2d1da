package cn.jpush.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Keeps reports whose sending failed, to send them again later. */
public final class FailedReportStore {

    static final String FILE = "push_failed_reports";
    static final String KEY = "reports";

    private FailedReportStore() {
    }

    public static synchronized void save(Context context, String releaseCode, String message) {
        JSONArray reports = read(context);
        try {
            reports.put(new JSONObject().put("code", releaseCode).put("msg", message));
        } catch (JSONException e) {
            return;
        }
        prefs(context).edit().putString(KEY, reports.toString()).commit();
    }

    /** Every kept report ({"code", "msg"}), emptying the store. */
    public static synchronized JSONArray takeAll(Context context) {
        JSONArray reports = read(context);
        prefs(context).edit().remove(KEY).commit();
        return reports;
    }

    private static JSONArray read(Context context) {
        try {
            return new JSONArray(prefs(context).getString(KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
