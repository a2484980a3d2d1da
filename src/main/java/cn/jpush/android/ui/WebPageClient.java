/*
 * Loads every link the page follows into the same view: loadUrl is called on it and true is
 * returned, so no other app is asked to open the link.
 */
package cn.jpush.android.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jpush.android.data.DownloadInfo;

/** Keeps the links of a message's web page inside its view. */
public final class WebPageClient extends WebViewClient {
    final DownloadInfo message;

    public WebPageClient(DownloadInfo message) {
        this.message = message;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
