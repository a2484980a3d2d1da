package cn.jpush.android.data;

/** A downloaded file the message hands on; usable once the network it needs is there. */
public class DownloadFileInfo extends DownloadInfo {
    /** What went wrong, for the failure report. */
    public String detail;
    public String localPath;
    public boolean available;
    /** Network type name and extra info the file needs (empty: any). */
    public String checkKey;
    public String checkValue;
}
