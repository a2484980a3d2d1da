package cn.jpush.android;

/** A download that cannot go on (cancelled, or a bad length from the server). */
public final class DownloadException extends Exception {
    public DownloadException(String message) {
        super(message);
    }
}
