package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import cn.jpush.android.data.DownloadInfo;
import cn.jpush.android.util.Logger;

import java.util.concurrent.ConcurrentLinkedQueue;

/** Downloads the queued files one after the other, each through a {@link FileDownloader}. */
public class DownloadService extends Service {
    /** Downloads waiting, the running one first; a download leaves it when it ends. */
    public static final ConcurrentLinkedQueue<DownloadInfo> downloadQueue = new ConcurrentLinkedQueue<DownloadInfo>();
    DownloadInfo currentTask;
    NotificationManager notificationManager;
    Handler handler;
    /** Expected sizes by URL, kept across downloads so that a partial file resumes. */
    private final Bundle sizes = new Bundle();
    private Thread worker;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        handler = new ToastHandler(this, this);
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, final int startId) {
        if (worker == null) {
            worker = new Thread(new Runnable() {
                public void run() {
                    runQueue(startId);
                }
            });
            worker.start();
        }
        return START_NOT_STICKY;
    }

    private void runQueue(int startId) {
        DownloadInfo task;
        while (FileDownloader.running && (task = downloadQueue.peek()) != null) {
            currentTask = task;
            int notificationId = task.messageId.hashCode();
            try {
                new FileDownloader(this, task, sizes, new DownloadServiceListener(this, !task.isDownloadFile(), notificationId), startId);
            } catch (RuntimeException e) {
                Logger.logException();
                downloadQueue.remove(task);
            }
        }
        synchronized (this) {
            worker = null;
        }
        stopSelf(startId);
    }

    /** Shows the download's progress in its notification. */
    final void updateNotification(DownloadInfo task, int notificationId, long downloaded, long total) {
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(task.name)
                .setProgress(100, (int) (downloaded * 100 / total), false)
                .setOngoing(true)
                .build();
        notificationManager.notify(notificationId, notification);
    }

    /** A download ended without its file (its result reported already): it leaves the queue. */
    static void dropDownload(DownloadService service, int notificationId, DownloadInfo task, int result) {
        downloadQueue.remove(task);
    }

    /** A download's file is in place: its message goes on to be shown. */
    static void processDownloaded(DownloadService service, DownloadInfo task) {
        ServiceInterface.processMessage(service.getApplicationContext(), task);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
