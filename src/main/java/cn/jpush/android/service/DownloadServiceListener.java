package cn.jpush.android.service;

import cn.jpush.android.data.DownloadFileInfo;
import cn.jpush.android.data.NetworkChecker;
import cn.jpush.android.data.ResourceInfo;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.NotificationUtil;

final class DownloadServiceListener implements DownloadListener {
    private static final String[] strings;
    final    boolean              silent;
    final    int                  notificationId;
    final    DownloadService      service;

    static {
        String[] encoded = {"", "", ""};
        String[] values = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int length = chars.length;
            int pos = 0;
            while (pos < length) {
                int key;
                switch(pos % 5) {
                    case 0:
                        key = 65;
                        break;
                    case 1:
                        key = 96;
                        break;
                    case 2:
                        key = 126;
                        break;
                    case 3:
                        key = 58;
                        break;
                    default:
                        key = 50;
                }

                chars[pos] = (char)(chars[pos] ^ key);
                ++pos;
            }
            values[index] = (new String(chars)).intern();
        }
        strings = values;
    }

    DownloadServiceListener(DownloadService service, boolean silent, int notificationId) {
        this.service = service;
        this.silent = silent;
        this.notificationId = notificationId;
    }

    @Override
    public final void onFinish(int result) {
        this.service.notificationManager.cancel(this.notificationId);
        if(FileDownloader.isTerminal(result)) {
            this.service.currentTask.failed = true;
            ServiceInterface.reportAction(this.service.currentTask.messageId, 1011, this.service);
            String detail;
            try {
                detail = ((DownloadFileInfo)this.service.currentTask).detail;
            } catch (Exception e) {
                detail = "";
            }

            ServiceInterface.reportAction(this.service.currentTask.messageId, 1022, NotificationUtil.buildReport(this.service, detail), this.service);
        }

        this.service.currentTask.finished = true;
        DownloadService.dropDownload(this.service, this.notificationId, this.service.currentTask, result);
    }

    @Override
    public final void onProgress(long downloaded, long total) {
        new StringBuilder(strings[1]).append((int)((float)downloaded / (float)total * 100.0F))
                .append(strings[2]).append(downloaded).append(strings[0]).append(total).toString();
        Logger.trace();
        if(!this.silent) {
            this.service.updateNotification(this.service.currentTask, this.notificationId, downloaded, total);
        }

    }

    @Override
    public final void onDownloaded(String path, boolean overridden) {
        this.service.currentTask.succeeded = true;
        DownloadService.downloadQueue.remove(this.service.currentTask);
        int code = 1001;
        if(this.service.currentTask.isDownloadFile()) {
            DownloadFileInfo fileInfo = (DownloadFileInfo)this.service.currentTask;
            fileInfo.localPath = path;
            fileInfo.available = false;
            if(NetworkChecker.isAvailable(fileInfo.checkKey, fileInfo.checkValue, this.service)) {
                code = 1003;
                fileInfo.available = true;
            }
        } else if(this.service.currentTask.isResource()) {
            ResourceInfo resource = (ResourceInfo)this.service.currentTask;
            resource.resourcePath = path;
            code = 1004;
        } else if(this.service.currentTask.isPlainFile()) {
            this.service.currentTask.filePath = path;
            code = 1001;
        }

        int reportCode = code;
        if(overridden) {
            reportCode = 1013;
        }

        ServiceInterface.reportAction(this.service.currentTask.messageId, reportCode, this.service);
        if(!this.service.currentTask.isPlainFile()) {
            this.service.handler.sendEmptyMessageDelayed(this.notificationId, 500L);
        }

        this.service.currentTask.finished = true;
        DownloadService.processDownloaded(this.service, this.service.currentTask);
    }
}
