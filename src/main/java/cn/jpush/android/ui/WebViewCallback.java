/*
 * Holds the context and message for the page's JavaScript bridge, both set once in the
 * constructor.
 */
package cn.jpush.android.ui;

import android.content.Context;

import cn.jpush.android.data.DownloadInfo;

/** The object the message's web page is given as its JavaScript interface. */
public final class WebViewCallback {
    final Context context;
    final DownloadInfo message;

    public WebViewCallback(Context context, DownloadInfo message) {
        this.context = context;
        this.message = message;
    }
}
