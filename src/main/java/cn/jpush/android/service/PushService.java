package cn.jpush.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.ResourceIds;
import cn.jpush.android.data.DownloadInfo;
import cn.jpush.android.util.ByteUtils;
import cn.jpush.android.util.HashUtils;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.ReportSender;
import cn.jpush.android.util.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** The push service: keeps one connection to the push server, receives and delivers messages. */
public class PushService extends Service {

    static final String REG_ID = "registration_id";
    static final String REG_KEY = "registration_key";

    /** Push server host and port: settings, this machine unless set otherwise. */
    public static String serverHost = "127.0.0.1";
    public static int serverPort = 3000;
    static String serverIp = "127.0.0.1";

    static boolean registered;
    static long registrationId;
    static String registrationKey;
    static long serverTime;
    static long localTime;
    static long serverTimeBase;
    static long localTimeBase;
    /** Seconds of server time one statistics period lasts. */
    static long statsResetInterval = 86400L;
    static boolean keepAliveEnabled = true;
    static int heartbeatInterval = 280000;
    static int heartbeatTimeout = 20000;
    static boolean reportEnabled = true;
    /** Kind of report a login starts (null: none). */
    public static String reportType;
    static String lastReportedEntry;
    static String lastReportedList;
    static String lastReportedInfo;
    static int connectCount;

    volatile int connection;
    final byte[] recvBuffer = new byte[8192];
    volatile PushConnectThread workerThread;
    volatile boolean reconnecting;
    ServiceHandler handler;
    ScheduledExecutorService executor;
    private ScheduledFuture<?> pendingReconnect;
    int failCount;
    private int heartbeatSequence;
    volatile int pendingHeartbeat;

    @Override
    public void onCreate() {
        super.onCreate();
        ResourceIds.context = getApplicationContext();
        handler = new ServiceHandler(this);
        executor = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onNetworkChanged(this, true);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        cleanUp();
        executor.shutdownNow();
        super.onDestroy();
    }

    static void onConnectStart() {
        connectCount++;
    }

    /** Loads a registration kept from an earlier run. */
    static boolean checkRegistered(Context context) {
        registrationId = SharedPrefs.getLong(context, REG_ID, 0);
        registrationKey = SharedPrefs.getString(context, REG_KEY, null);
        return registrationId != 0 && registrationKey != null;
    }

    final void prepareConnection() {
        pendingHeartbeat = 0;
        handler.removeMessages(1008);
    }

    /** Asks the server for a registration (id, key) with the app's login key, and keeps it. */
    final void register() {
        if (PushProtocol.SendPush(connection, ResourceIds.loginKey.getBytes(StandardCharsets.UTF_8)) != 0) {
            return;
        }
        int length = PushProtocol.RecvPush(connection, recvBuffer, 30);
        if (length <= 8) {
            Logger.warn();
            return;
        }
        registrationId = ByteBuffer.wrap(recvBuffer).getLong();
        registrationKey = new String(recvBuffer, 8, length - 8, StandardCharsets.UTF_8);
        SharedPrefs.putLong(this, REG_ID, registrationId);
        SharedPrefs.putString(this, REG_KEY, registrationKey);
        registered = true;
    }

    final void onLoginFailed() {
        registered = false;
        registrationId = 0L;
        registrationKey = null;
        SharedPrefs.putLong(this, REG_ID, 0L);
    }

    final void onLoggedIn() {
        serverTimeBase = serverTime;
        localTimeBase = localTime;
        if (reportType != null) {
            executor.execute(new PushReportTask(this, getApplicationContext(), reportType, true, false));
        }
    }

    final void resetKeepAlive() {
        scheduleKeepAlive(this, heartbeatInterval);
    }

    /** Keep-alive: sends a heartbeat that must be answered within heartbeatTimeout. */
    final void checkWorker() {
        executor.execute(() -> {
            int sequence = ++heartbeatSequence;
            if (PushProtocol.SendPush(connection, ByteUtils.toBytes(sequence, 4)) != 0) {
                reconnectNow(this);
                return;
            }
            pendingHeartbeat = sequence;
            handler.sendMessageDelayed(handler.obtainMessage(1008, sequence), heartbeatTimeout);
            resetKeepAlive();
        });
    }

    final void report(int type, String message) {
        try {
            ReportSender.send(this, new JSONObject().put("type", type).put("msg", message)
                    .put("time", System.currentTimeMillis() / 1000L));
        } catch (JSONException e) {
            Logger.logException();
        }
    }

    /** Any data answers the heartbeat; a message ({"msg_id", "message", a file's "url", "hash", "name"}) is delivered. */
    final void onPushReceived(int length) {
        pendingHeartbeat = 0;
        try {
            JSONObject received = new JSONObject(new String(recvBuffer, 0, length, StandardCharsets.UTF_8));
            DownloadInfo message = new DownloadInfo();
            message.messageId = received.getString("msg_id");
            message.content = received.optString("message");
            message.url = received.optString("url", null);
            message.hash = received.optString("hash", null);
            message.name = received.optString("name", null);
            executor.execute(new DeliverTask(this, message));
        } catch (JSONException e) {
            Logger.trace();
        }
    }

    /** The worker's connection ended: unless it was closed on purpose, reconnect later. */
    final void onConnectionClosed(int code) {
        if (Thread.currentThread() != workerThread || ServiceInterface.isStopped(this)) {
            return;
        }
        failCount++;
        if (pendingReconnect == null || pendingReconnect.isDone()) {
            scheduleReconnect(this, Math.min(failCount, 30) * 10000L);
        }
    }

    final void cleanUp() {
        handler.removeCallbacksAndMessages(null);
        if (pendingReconnect != null) {
            pendingReconnect.cancel(false);
        }
        stopWorker(this, false, true, false);
    }

    final void notifyStopped(int code, String message) {
        SharedPrefs.putBoolean(this, ServiceInterface.STOPPED, true);
        Logger.info("PushService", message + code);
    }

    static void setFailCount(PushService service, int failures) {
        service.failCount = failures;
    }

    /** Schedules a reconnect in delay ms, replacing one still pending. */
    static void scheduleReconnect(PushService service, long delay) {
        if (service.pendingReconnect != null) {
            service.pendingReconnect.cancel(false);
        }
        service.pendingReconnect = service.executor.schedule(new ReconnectTask(service), delay, TimeUnit.MILLISECONDS);
    }

    /** Hex text of the first length bytes. */
    static String toHex(byte[] data, int length) {
        return HashUtils.toHex(Arrays.copyOf(data, Math.min(length, data.length)));
    }

    /** Stops the worker: closes its connection, may wait for it to end and stop the service. */
    static void stopWorker(PushService service, boolean stopService, boolean close, boolean wait) {
        PushConnectThread worker = service.workerThread;
        service.workerThread = null;
        if (close && service.connection != 0) {
            service.connection = PushProtocol.Close(service.connection);
        }
        if (worker != null && wait) {
            try {
                worker.join(5000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (stopService) {
            service.stopSelf();
        }
    }

    static void startWorker(PushService service) {
        service.workerThread = new PushConnectThread(service);
        service.workerThread.start();
    }

    /** Runs the keep-alive check (message 1002) in delay ms. */
    static void scheduleKeepAlive(PushService service, int delay) {
        service.handler.removeMessages(1002);
        service.handler.sendEmptyMessageDelayed(1002, delay);
    }

    /** Network up: connect unless stopped or connected; down: drop the connection. */
    static void onNetworkChanged(PushService service, boolean connected) {
        if (!connected) {
            stopWorker(service, false, true, false);
        } else if (!ServiceInterface.isStopped(service) && (service.workerThread == null || !service.workerThread.isAlive())) {
            startWorker(service);
        }
    }

    /** True while heartbeat sequence is still unanswered. */
    static boolean isHeartbeatPending(PushService service, int sequence) {
        return sequence != 0 && sequence == service.pendingHeartbeat;
    }

    static void reconnectNow(PushService service) {
        if (!service.reconnecting) {
            scheduleReconnect(service, 0L);
        }
    }
}
