package cn.jpush.android.data;

/** A resource (e.g. an image) of a message. */
public class ResourceInfo extends DownloadInfo {
    public String resourcePath;
}
