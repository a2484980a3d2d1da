package cn.jpush.android.data;

/** A message the push server delivered. */
public class DownloadInfo {

    public String messageId;
    public String content;

    // What the downloader needs: the file's address, expected MD5 and name; tries left (-1: not set yet).
    public String url;
    public String hash;
    public String name;
    public int retryCount = -1;
    public String filePath;
    public boolean failed;
    public boolean finished;
    public boolean succeeded;

    public String getUrl() { return url; }
    public String getHash() { return hash; }

    /** A file to be handed on ({@link DownloadFileInfo}): the default directory, a suffixed name. */
    public boolean isDownloadFile() { return this instanceof DownloadFileInfo; }
    /** A resource of the message ({@link ResourceInfo}): a directory of its own, named by its URL. */
    public boolean isResource() { return this instanceof ResourceInfo; }
    /** Any other file: the alternate directory under its own name. */
    public boolean isPlainFile() { return !isDownloadFile() && !isResource(); }
    public boolean usesDefaultDir() { return isDownloadFile(); }
    public boolean usesNamedDir() { return isResource(); }
    public boolean usesAlternateDir() { return isPlainFile(); }
}
