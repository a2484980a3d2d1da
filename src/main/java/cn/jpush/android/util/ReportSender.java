/*
 * Turns a JSON report into UTF-8 bytes and hands them, with RELEASE_CODE, to
 * ServiceInterface.sendUdp.
 */
package cn.jpush.android.util;

import android.content.Context;

import cn.jpush.android.service.ServiceInterface;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** Sends a report as a UDP datagram to the report host. */
public final class ReportSender {

    static final String RELEASE_CODE = "1";

    private ReportSender() {
    }

    public static void send(Context context, JSONObject report) {
        ServiceInterface.sendUdp(context, RELEASE_CODE, report.toString().getBytes(StandardCharsets.UTF_8));
    }
}
