/*
 * Resolves download directories in the app's private storage: a fixed "download" folder under
 * files, a folder per name under files, and the cache folder.
 */
package cn.jpush.android.util;

import android.content.Context;

import java.io.File;

/** Directories the downloader saves into. */
public final class PathUtils {
    public static String getDefaultDir(Context context) {
        return new File(context.getFilesDir(), "download").getPath();
    }

    public static String getAlternateDir(Context context) {
        return context.getCacheDir().getPath();
    }

    /** One directory per named download. */
    public static String getDirFor(Context context, String name) {
        // The name is joined as given, so a name with separators points into nested folders.
        // Nothing is created here.
        return new File(context.getFilesDir(), name).getPath();
    }
}
