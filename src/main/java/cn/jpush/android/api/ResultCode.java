package cn.jpush.android.api;

public final class ResultCode {

    /** A tag/alias request got no answer in time. */
    public static final int TIMEOUT = 1;

    private ResultCode() {
    }
}
