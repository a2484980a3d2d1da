package cn.jpush.android.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public final class NetworkChecker {
    /** True when a network is connected and, where given, its type name and extra info match. */
    public static boolean isAvailable(String typeName, String extraInfo, Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected()
                && (TextUtils.isEmpty(typeName) || typeName.equalsIgnoreCase(info.getTypeName()))
                && (TextUtils.isEmpty(extraInfo) || extraInfo.equalsIgnoreCase(info.getExtraInfo()));
    }
}
