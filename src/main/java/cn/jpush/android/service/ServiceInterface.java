package cn.jpush.android.service;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.ResourceIds;
import cn.jpush.android.api.TagAliasRequest;
import cn.jpush.android.data.DownloadInfo;
import cn.jpush.android.data.FailedReportStore;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.ReportSender;
import cn.jpush.android.util.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** What the push classes call on the service side: delivery, reports, settings, stop state. */
public final class ServiceInterface {

    /** Broadcast action that hands a delivered push message to the app. */
    public static final String ACTION_MESSAGE = "cn.jpush.android.intent.MESSAGE";
    static final String STOPPED = "push_stopped";

    /** UDP report hosts and ports: settings, this machine unless set otherwise. */
    public static String defaultUdpHost = "127.0.0.1";
    public static int defaultUdpPort = 7000;
    public static String altUdpHost = "127.0.0.1";
    public static int altUdpPort = 7001;

    static final Map<Integer, TagAliasRequest> tagAliasRequests = new ConcurrentHashMap<>();
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    private ServiceInterface() {
    }

    /** Queues a message's file not fetched yet for {@link DownloadService}; hands any other message to the app as a broadcast. */
    public static void processMessage(Context context, DownloadInfo message) {
        Logger.info();
        if (message.url != null && !message.succeeded) {
            DownloadService.downloadQueue.add(message);
            context.startService(new Intent(context, DownloadService.class));
            return;
        }
        context.sendBroadcast(new Intent(ACTION_MESSAGE).setPackage(context.getPackageName())
                .putExtra("msg_id", message.messageId).putExtra("message", message.content));
    }

    public static void reportAction(String messageId, int code, Context context) {
        reportAction(messageId, code, null, context);
    }

    /** Reports what became of a message (code) with an optional detail. */
    public static void reportAction(String messageId, int code, String detail, Context context) {
        try {
            JSONObject report = new JSONObject().put("msg_id", messageId).put("result", code)
                    .put("time", System.currentTimeMillis() / 1000L);
            if (detail != null) {
                report.put("data", detail);
            }
            ReportSender.send(context, report);
        } catch (JSONException e) {
            Logger.logException();
        }
    }

    /** True once the push service was stopped on request. */
    public static boolean isStopped(Context context) {
        return SharedPrefs.getBoolean(context, STOPPED, false);
    }

    static TagAliasRequest getTagAliasRequest(int sequence) {
        return tagAliasRequests.get(sequence);
    }

    static void removeTagAliasRequest(int sequence) {
        tagAliasRequests.remove(sequence);
    }

    /** Sends a datagram in the background, reports kept after a failed send first. */
    public static void sendUdp(Context context, String releaseCode, byte[] message) {
        if (ResourceIds.context == null) {
            ResourceIds.context = context.getApplicationContext();
        }
        JSONArray kept = FailedReportStore.takeAll(context);
        for (int i = 0; i < kept.length(); i++) {
            JSONObject report = kept.optJSONObject(i);
            sender.execute(new UdpSendTask(report.optString("code"), report.optString("msg").getBytes(StandardCharsets.UTF_8)));
        }
        sender.execute(new UdpSendTask(releaseCode, message));
    }
}
