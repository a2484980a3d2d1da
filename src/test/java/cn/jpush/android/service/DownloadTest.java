/*
 * Robolectric tests of push-file downloads against loopback servers. Each test gets an HTTP server
 * that answers every path with 200 and the three bytes "abc", plus a UDP socket that
 * ServiceInterface.defaultUdpPort points at so reports can be read back.
 * DownloadService.downloadQueue and FileDownloader.running are static and shared across tests, so
 * stop resets them. The listener records each callback as a string, and the tests compare the
 * exact call order.
 */
package cn.jpush.android.service;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.data.DownloadInfo;
import cn.jpush.android.util.PathUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private HttpServer server;
    private DatagramSocket reports;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<String>();
    private final DownloadListener listener = new DownloadListener() {
        public void onFinish(int result) { calls.add("finish " + result); }
        public void onProgress(long downloaded, long total) { calls.add("progress"); }
        public void onDownloaded(String path, boolean overridden) { calls.add("done"); }
    };

    @Before
    public void start() throws Exception {
        // Port 0 takes a free port, on the loopback address only.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("abc".getBytes());
            exchange.close();
        });
        server.start();
        reports = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // A missing report makes report() fail with a timeout after 5 s instead of blocking the
        // test.
        reports.setSoTimeout(5000);
        ServiceInterface.defaultUdpPort = reports.getLocalPort();
    }

    @After
    public void stop() {
        server.stop(0);
        reports.close();
        DownloadService.downloadQueue.clear();
        // Restored because triesRunOutOrStopEndTheDownload sets it to false to stop a download.
        FileDownloader.running = true;
    }

    /**
     * Returns the same subtype it receives, filled with message m1, file f1 and a URL on the given
     * port.
     */
    private <T extends DownloadInfo> T info(T info, int port) {
        info.messageId = "m1";
        info.name = "f1";
        info.url = "http://127.0.0.1:" + port + "/f1";
        return info;
    }

    private JSONObject report() throws Exception {
        // A datagram longer than 2048 bytes is cut to fit.
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        reports.receive(packet);
        // two length bytes, the release code "1", then the report
        return new JSONObject(new String(packet.getData(), 3, packet.getLength() - 3, "UTF-8"));
    }

    /** A received message that names a file: queued, DownloadService runs it, reports go out; a fetched one is broadcast. */
    @Test
    public void receivedFileMessageIsDownloadedAndReportsThroughTheListener() throws Exception {
        ServiceController<PushService> push = Robolectric.buildService(PushService.class).create();
        byte[] received = new JSONObject().put("msg_id", "m1").put("message", "hi").put("name", "f1")
                .put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/f1").toString().getBytes("UTF-8");
        // The message is placed in recvBuffer as if it had arrived; onPushReceived then gets its
        // length in bytes.
        System.arraycopy(received, 0, push.get().recvBuffer, 0, received.length);
        push.get().onPushReceived(received.length);
        Intent start = null;
        // Polls up to 100 times, every 50 ms (about 5 s), for the service start.
        for (int i = 0; i < 100 && (start = shadowOf(app).getNextStartedService()) == null; i++) {
            Thread.sleep(50);
        }
        DownloadInfo file = DownloadService.downloadQueue.peek();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        assertEquals("f1", file.name);
        // Starts DownloadService with the captured intent as start id 1.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // Waits up to about 10 s for the download to mark itself finished.
        for (int i = 0; i < 100 && !file.finished; i++) {
            Thread.sleep(100);
        }
        // The request carries headers whose names are hidden (FileDownloader.strings[4], [8]):
        // the server refuses it (400), so the download ends as failed.
        assertTrue(file.failed);
        assertFalse(file.succeeded);
        assertFalse(new File(PathUtils.getAlternateDir(app), "f1").exists());
        // Two reports go out for m1, the first with result 1011 and then one with 1022, and the
        // queue is left empty.
        JSONObject failed = report();
        assertEquals("m1", failed.getString("msg_id"));
        assertEquals(1011, failed.getInt("result"));
        assertEquals(1022, report().getInt("result"));
        assertTrue(DownloadService.downloadQueue.isEmpty());
        file.succeeded = true;
        // With the file marked succeeded, processMessage queues and starts nothing and broadcasts
        // the message text instead.
        ServiceInterface.processMessage(app, file);
        assertTrue(DownloadService.downloadQueue.isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("hi", shadowOf(app).getBroadcastIntents().get(0).getStringExtra("message"));
        push.destroy();
    }

    @Test
    public void refusedResumeKeepsPartialFileAndRecordedSize() throws Exception {
        DownloadInfo part = info(new DownloadInfo(), server.getAddress().getPort());
        // Five tries are left and one is used, so retryCount ends at 4.
        part.retryCount = 5;
        DownloadService.downloadQueue.add(part);
        File file = new File(PathUtils.getAlternateDir(app), "f1");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("ab".getBytes());
        }
        Bundle sizes = new Bundle();
        // The recorded full size is 3, one byte more than the 2-byte partial file.
        sizes.putLong(part.url, 3);
        // The constructor runs the download to its end on this thread, so the results can be
        // checked right after it.
        new FileDownloader(app, part, sizes, listener, 1);
        // Only one callback arrives, finish with 2, and the partial file and the recorded size are
        // left as they were.
        assertEquals("[finish 2]", calls.toString());
        assertEquals(2, file.length());
        assertEquals(3, sizes.getLong(part.url));
        assertEquals(4, part.retryCount);
        assertTrue(DownloadService.downloadQueue.isEmpty());
    }

    @Test
    public void triesRunOutOrStopEndTheDownload() throws Exception {
        int closed;
        // Opening and closing a server socket yields a local port that nothing listens on, so
        // connections there are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        DownloadInfo unreachable = info(new DownloadInfo(), closed);
        unreachable.retryCount = 1;
        new FileDownloader(app, unreachable, new Bundle(), listener, 1);
        // One try was allowed and it was used.
        assertEquals(0, unreachable.retryCount);
        // a partial file and no recorded size: the tries are counted from the default, and a stop ends them
        try (FileOutputStream out = new FileOutputStream(new File(PathUtils.getAlternateDir(app), "f1"))) {
            out.write("ab".getBytes());
        }
        DownloadInfo unknown = info(new DownloadInfo(), closed);
        // Runs on its own thread because this download keeps trying until it is stopped.
        Thread tries = new Thread(() -> new FileDownloader(app, unknown, new Bundle(), listener, 1));
        tries.start();
        // Waits, up to about 2 s, until retryCount leaves -1.
        for (int i = 0; i < 100 && unknown.retryCount == -1; i++) {
            Thread.sleep(20);
        }
        FileDownloader.running = false;
        // join waits at most 10 s. By then the stopped download has reported finish 1, after the
        // unreachable one's finish 2, with retryCount at 10.
        tries.join(10000);
        assertEquals(10, unknown.retryCount);
        assertEquals("[finish 2, finish 1]", calls.toString());
    }

    @Test
    public void answerWithoutLengthFailsTheDownload() throws Exception {
        // A hand-written server that answers with chunked encoding and no Content-Length.
        try (ServerSocket raw = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = raw.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Reads request lines up to the blank line that ends the headers.
                    while (!request.readLine().isEmpty()) {
                    }
                    // Sends one 3-byte chunk followed by the closing zero-size chunk.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3\r\nabc\r\n0\r\n\r\n".getBytes());
                } catch (Exception e) {
                }
            }).start();
            DownloadInfo chunked = info(new DownloadInfo(), raw.getLocalPort());
            new FileDownloader(app, chunked, new Bundle(), listener, 1);
            // The answer carries no length, and the download ends with finish 2. Closing raw at
            // the end of the try also ends any accept still waiting.
            assertEquals("[finish 2]", calls.toString());
        }
    }
}
