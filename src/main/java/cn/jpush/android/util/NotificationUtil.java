/*
 * Builds report payloads and reads server response headers. wrapReport and buildReport put values
 * into JSON, and buildReport adds the active network type from getConnectionInfo. getDataLength
 * and getErrorCode decode 16-bit big-endian fields from the first four bytes of a response.
 */
package cn.jpush.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationUtil {

    private NotificationUtil() {
    }

    /** A report holding the array under its type, or null when there is nothing to report. */
    public static JSONObject wrapReport(String type, JSONArray items) {
        if (items == null || items.length() == 0) {
            // An empty array gives null, just as a missing one does, so null always means there is
            // nothing to send.
            return null;
        }
        try {
            return new JSONObject().put(type, items);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Report text of a failed action: its detail and the network it happened on. */
    public static String buildReport(Context context, String detail) {
        try {
            return new JSONObject().put("detail", detail).put("network", getConnectionInfo(context)).toString();
        } catch (JSONException e) {
            // If the JSON cannot be built, the bare detail text is returned instead.
            return detail;
        }
    }

    /** Length field (bytes 0-1) of a server response header. */
    public static int getDataLength(byte[] response) {
        // Example: bytes 01 2C give 0x012C = 300. The array must hold at least 2 bytes.
        return (response[0] & 0xFF) << 8 | response[1] & 0xFF;
    }

    /** Error field (bytes 2-3) of a server response header. */
    public static int getErrorCode(byte[] response) {
        // The array needs at least 4 bytes, or an index exception is thrown.
        return (response[2] & 0xFF) << 8 | response[3] & 0xFF;
    }

    /** Type of the active network ("WIFI", "MOBILE" ...), or "none". */
    public static String getConnectionInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected also reports "none".
        return info == null || !info.isConnected() ? "none" : info.getTypeName();
    }
}
