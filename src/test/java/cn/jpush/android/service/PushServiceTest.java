/*
 * Drives PushService against a loopback ServerSocket, with the test playing the server side. Start
 * commands and handler messages make the worker thread connect, send framed packets, register and
 * heartbeat. Every frame is a two-byte unsigned length followed by the body, which frame reads.
 * setUp resets the static registration fields and connect counter, because they outlive any single
 * service instance. tearDown destroys the service before it closes the server. handle calls
 * handleMessage directly on the test thread, so each message's effect can be checked as soon as
 * the call returns.
 */
package cn.jpush.android.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;

import cn.jpush.android.ResourceIds;
import cn.jpush.android.api.ResultCode;
import cn.jpush.android.api.TagAliasRequest;
import cn.jpush.android.data.DownloadInfo;
import cn.jpush.android.util.ConnectionStats;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private ServerSocket server;
    private ServiceController<PushService> controller;
    private PushService service;

    @Before
    public void setUp() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // The 10 s accept timeout stops a test from hanging when the service never connects.
        server.setSoTimeout(10000);
        PushService.serverPort = server.getLocalPort();
        PushService.registered = false;
        PushService.registrationId = 0L;
        PushService.connectCount = 0;
        // The first frame the service sends must carry this key.
        ResourceIds.loginKey = "app-key";
        controller = Robolectric.buildService(PushService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        server.close();
    }

    private static byte[] frame(DataInputStream in) throws Exception {
        byte[] data = new byte[in.readUnsignedShort()];
        in.readFully(data);
        return data;
    }

    private void handle(int what, Object obj) {
        // Skips the looper: handleMessage runs synchronously with the given what code and obj.
        service.handler.handleMessage(Message.obtain(service.handler, what, obj));
    }

    /** Start, connect through PushProtocol, register; the login exchange stops at the hidden digest name. */
    @Test
    public void startConnectsRegistersAndLoginStopsAtHiddenDigestName() throws Exception {
        controller.startCommand(0, 1);
        try (Socket peer = server.accept()) {
            DataInputStream in = new DataInputStream(peer.getInputStream());
            assertEquals("app-key", new String(frame(in)));
            DataOutputStream out = new DataOutputStream(peer.getOutputStream());
            // Reply frame of declared length 11: an 8-byte registration id (42) plus the 3 bytes
            // of "key".
            out.writeShort(11);
            out.writeLong(42L);
            out.writeBytes("key");
            // Waiting for the worker to end orders its writes to the static fields before the
            // assertions read them.
            service.workerThread.join(10000);
            assertFalse(service.workerThread.isAlive());
            assertEquals(42L, PushService.registrationId);
            assertTrue(PushService.checkRegistered(service));
            // One completed registration counts as one login in ConnectionStats.
            assertEquals(1, ConnectionStats.getLoginCount(service));
            assertEquals("no login packet follows", 0, in.available());
        }
    }

    /** 1002 sends a heartbeat while the worker waits; an unanswered one (1008) reconnects through ReconnectTask. */
    @Test
    public void unansweredHeartbeatReconnects() throws Exception {
        // 1002 is sent before any connection exists; the start below must still connect normally.
        handle(1002, null);
        controller.startCommand(0, 1);
        try (Socket first = server.accept()) {
            DataInputStream in = new DataInputStream(first.getInputStream());
            // Drains the key frame so the next frame read is the heartbeat.
            frame(in);
            handle(1002, null);
            // The heartbeat frame begins with a 4-byte sequence number, read back here so the
            // timeout can name it.
            int sequence = new DataInputStream(new java.io.ByteArrayInputStream(frame(in))).readInt();
            // Polls up to 100 × 20 ms until the worker records the outstanding heartbeat, so the
            // 1008 below finds one pending.
            for (int i = 0; i < 100 && service.pendingHeartbeat == 0; i++) {
                Thread.sleep(20);
            }
            // A 1008 naming a different sequence (sequence + 1) is ignored, and connectCount stays
            // at 1.
            handle(1008, sequence + 1);
            assertEquals(1, PushService.connectCount);
            // A 1008 naming the outstanding sequence closes the first socket (read gives -1) and
            // opens a second connection, raising connectCount to 2 with the worker still running.
            handle(1008, sequence);
            try (Socket second = server.accept()) {
                assertEquals(-1, in.read());
                assertEquals(2, PushService.connectCount);
                assertTrue(service.workerThread.isAlive());
            }
        }
    }

    /** 1004 connects, 1005 drops the connection, 1007 reconnects. */
    @Test
    public void networkMessagesConnectDropAndReconnect() throws Exception {
        // 1004 connects without any start command; the first frame is drained unread.
        handle(1004, null);
        try (Socket first = server.accept()) {
            DataInputStream in = new DataInputStream(first.getInputStream());
            frame(in);
            // 1005 closes the socket and clears both workerThread and connection.
            handle(1005, null);
            assertEquals(-1, in.read());
            assertNull(service.workerThread);
            assertEquals(0, service.connection);
            handle(1007, null);
            // accept returning shows that 1007 opened a new connection, and connectCount includes
            // both connects.
            server.accept().close();
            assertEquals(2, PushService.connectCount);
        }
    }

    /** An unreachable server counts a failure; DeliverTask hands a message to the app as a broadcast. */
    @Test
    public void unreachableServerAndDelivery() throws Exception {
        // Closing the server first makes the connect fail, which the worker counts in failCount
        // before it ends.
        server.close();
        controller.startCommand(0, 1);
        service.workerThread.join(10000);
        assertEquals(1, service.failCount);
        DownloadInfo message = new DownloadInfo();
        message.messageId = "m9";
        // DeliverTask broadcasts the message with its id in the msg_id extra.
        new DeliverTask(service, message).run();
        Intent sent = shadowOf(service.getApplication()).getBroadcastIntents().get(0);
        assertEquals("m9", sent.getStringExtra("msg_id"));
    }

    /** 1006 times out a tag/alias request; 1001 stops for good, 1003 only stops the service. */
    @Test
    public void tagAliasTimeoutAndStopMessages() {
        AtomicReference<String> got = new AtomicReference<>();
        // The callback joins code, alias and tags into one string, so one assertion checks all
        // three.
        ServiceInterface.tagAliasRequests.put(7, new TagAliasRequest("alias", Collections.singleton("t"),
                (code, alias, tags) -> got.set(code + alias + tags)));
        // A 1006 with no request number must leave the callback untouched.
        handle(1006, null);
        assertNull(got.get());
        // A 1006 naming request 7 calls back with ResultCode.TIMEOUT and removes the request from
        // the map.
        handle(1006, 7);
        assertEquals(ResultCode.TIMEOUT + "alias[t]", got.get());
        assertNull(ServiceInterface.getTagAliasRequest(7));

        // 1003 only stops the service, and isStopped stays false; 1001 marks it stopped, after
        // which 1004 no longer starts a worker.
        handle(1003, null);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(ServiceInterface.isStopped(service));
        handle(1001, null);
        assertTrue(ServiceInterface.isStopped(service));
        handle(1004, null);
        assertNull(service.workerThread);
    }
}
