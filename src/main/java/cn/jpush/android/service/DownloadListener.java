package cn.jpush.android.service;

/** What a {@link FileDownloader} tells about its download. */
interface DownloadListener {
    /** The download ended without a file: 1 stopped, 2 failed, 3 not found. */
    void onFinish(int result);

    void onProgress(long downloaded, long total);

    /** The file is at path; overridden when it was already there. */
    void onDownloaded(String path, boolean overridden);
}
