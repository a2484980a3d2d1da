package cn.jpush.android.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Reports a running download's progress to its listener every two seconds. */
final class ProgressHandler extends Handler {
    final FileDownloader downloader;
    final DownloadListener listener;

    ProgressHandler(FileDownloader downloader, Looper looper, DownloadListener listener) {
        super(looper);
        this.downloader = downloader;
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message message) {
        if (listener != null && downloader.totalSize > 0) {
            listener.onProgress(downloader.progress, downloader.totalSize);
        }
        if (!downloader.cancelled) {
            sendEmptyMessageDelayed(0, 2000L);
        }
    }
}
