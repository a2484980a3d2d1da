package cn.jpush.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Gathers where the device is: nearby Wi-Fi networks (list), the connected one (entries) and
 * the last known location (info, only when enabled); a periodic collector runs again later.
 */
public abstract class Collector implements Runnable {

    static final long PERIOD = 30 * 60 * 1000L;

    protected final Context context;
    protected final String type;
    protected final boolean enabled;
    protected final boolean periodic;

    protected Collector(Context context, String type, boolean enabled, boolean periodic) {
        this.context = context;
        this.type = type;
        this.enabled = enabled;
        this.periodic = periodic;
    }

    @Override
    public void run() {
        reportPending();
    }

    /** Reports what this collector gathers; ends with {@link #finish()}. */
    public abstract void reportPending();

    public void finish() {
        if (periodic) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> new Thread(this).start(), PERIOD);
        }
    }

    private WifiManager wifi() {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** Nearby Wi-Fi networks, or null when none are known. */
    public JSONArray collectList() {
        try {
            List<ScanResult> results = wifi().getScanResults();
            if (results == null || results.isEmpty()) {
                return null;
            }
            JSONArray list = new JSONArray();
            for (ScanResult result : results) {
                list.put(network(result.SSID, result.BSSID, result.level));
            }
            return list;
        } catch (SecurityException | JSONException e) {
            return null;
        }
    }

    /** The connected Wi-Fi network as a one-entry array, or null. */
    public JSONArray collectEntries() {
        try {
            WifiInfo info = wifi().getConnectionInfo();
            if (info == null || info.getBSSID() == null) {
                return null;
            }
            return new JSONArray().put(network(info.getSSID(), info.getBSSID(), info.getRssi()));
        } catch (SecurityException | JSONException e) {
            return null;
        }
    }

    /** The newest last known location as JSON text, "" when there is none or it is not enabled. */
    public String collectInfo() {
        if (!enabled) {
            return "";
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best == null ? "" : new JSONObject().put("lat", best.getLatitude()).put("lng", best.getLongitude())
                    .put("accuracy", best.getAccuracy()).put("time", best.getTime()).toString();
        } catch (SecurityException | JSONException e) {
            return "";
        }
    }

    private static JSONObject network(String ssid, String bssid, int level) throws JSONException {
        return new JSONObject().put("ssid", ssid).put("bssid", bssid).put("level", level);
    }
}
