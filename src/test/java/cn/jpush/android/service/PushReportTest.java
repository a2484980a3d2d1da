/*
 * Checks that PushReportTask and ServiceInterface.reportAction send reports as UDP datagrams to a
 * loopback socket the test binds, with ServiceInterface.defaultUdpPort pointed at it. Each
 * datagram is a two-byte big-endian length of the rest, followed by the payload, which receive
 * verifies and decodes as UTF-8. Wi-Fi scan results are planted through the WifiManager shadow so
 * the collector has a list to send. A send that fails goes to FailedReportStore and is flushed
 * ahead of the next report.
 */
package cn.jpush.android.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import cn.jpush.android.data.FailedReportStore;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushReportTest {

    private DatagramSocket udp;
    private PushService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the 5 s timeout makes receive throw instead of
        // hanging when nothing arrives.
        udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        udp.setSoTimeout(5000);
        ServiceInterface.defaultUdpPort = udp.getLocalPort();
        // reportEnabled is static and one test turns it off, so every test turns it back on before
        // the service is created.
        PushService.reportEnabled = true;
        service = Robolectric.buildService(PushService.class).create().get();
    }

    @After
    public void tearDown() {
        udp.close();
    }

    private String receive() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
        udp.receive(packet);
        byte[] data = packet.getData();
        // The first two bytes, read as an unsigned big-endian short, must equal the payload
        // length; a 5-byte body such as "1lost" arrives as 0x00 0x05 and then the body.
        assertEquals(packet.getLength() - 2, (data[0] & 0xFF) << 8 | data[1] & 0xFF);
        return new String(data, 2, packet.getLength() - 2, "UTF-8");
    }

    private void scan(String bssid) {
        ScanResult result = new ScanResult();
        result.SSID = "net";
        result.BSSID = bssid;
        shadowOf((WifiManager) service.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(result));
    }

    /** The Wi-Fi list the collector gathers goes out as a length-prefixed datagram. Types are hidden
     *  strings: only the list kind, whose emptied name is "", is reachable. */
    @Test
    public void reportTaskSendsCollectedListAsDatagram() throws Exception {
        scan("aa:bb");
        // The empty type string selects the list report; the trailing flags are passed as the
        // branch under test needs them.
        new PushReportTask(service, service, "", true, false).run();
        String sent = receive();
        // The payload must begin with "1" and the JSON of the list, and must hold the planted
        // BSSID.
        assertTrue(sent, sent.startsWith("1{") && sent.contains("aa:bb"));
    }

    /** Nothing goes out while reports are off, with nothing collected, or for another kind. */
    @Test
    public void nothingReportedWhenOffEmptyOrOtherKind() throws Exception {
        // Three runs follow that must send nothing: reports off, kind "other", and an empty scan
        // list.
        PushService.reportEnabled = false;
        scan("off");
        new PushReportTask(service, service, "", true, false).run();
        PushService.reportEnabled = true;
        new PushReportTask(service, service, "other", true, false).run();
        shadowOf((WifiManager) service.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.emptyList());
        new PushReportTask(service, service, "", true, false).run();
        // The action report must be the first datagram received, so any stray datagram from the
        // three runs above would fail the assertion.
        ServiceInterface.reportAction("m1", 1001, service);
        String sent = receive();
        assertTrue(sent, sent.contains("\"msg_id\":\"m1\"") && sent.contains("\"result\":1001"));
    }

    /** A datagram that cannot be sent is kept by FailedReportStore and goes out before the next report. */
    @Test
    public void failedSendIsKeptAndSentLater() throws Exception {
        // With the destination port at 0 the send fails, so UdpSendTask stores the type "1" and
        // the body "lost" in FailedReportStore.
        ServiceInterface.defaultUdpPort = 0;
        new UdpSendTask("1", "lost".getBytes()).run();
        ServiceInterface.defaultUdpPort = udp.getLocalPort();
        ServiceInterface.reportAction("m2", 1011, "why", service);
        // The stored datagram goes out first, as its type followed by its body, and the new report
        // with its data field follows it.
        assertEquals("1lost", receive());
        assertTrue(receive().contains("\"data\":\"why\""));
        // takeAll returns an empty result, so the flush removed the stored entry.
        assertEquals(0, FailedReportStore.takeAll(service).length());
    }
}
