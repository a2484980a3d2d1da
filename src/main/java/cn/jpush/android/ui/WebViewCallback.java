package cn.jpush.android.ui;

import android.content.Context;
import android.webkit.JavascriptInterface;

import cn.jpush.android.data.DownloadInfo;
import cn.jpush.android.service.ServiceInterface;

/** The message's web page calls this to report what the user did. */
public final class WebViewCallback {
    final Context context;
    final DownloadInfo message;

    public WebViewCallback(Context context, DownloadInfo message) {
        this.context = context;
        this.message = message;
    }

    @JavascriptInterface
    public void reportAction(int code) {
        ServiceInterface.reportAction(message.messageId, code, context);
    }
}
