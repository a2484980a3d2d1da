package cn.jpush.android;

import android.content.Context;

/** Values the push classes share: the application context and the app's login key. */
public final class ResourceIds {

    public static Context context;
    public static String loginKey = "";

    private ResourceIds() {
    }
}
