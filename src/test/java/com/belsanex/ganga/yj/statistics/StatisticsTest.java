/*
 * Drives the shared statistics singleton through a session's events and checks three things: what
 * reaches a local stat server, what is left in event storage, and how stored rows are packed into
 * chunks. Each test sets the server URL itself, fires events, and then calls drain so the message
 * thread has finished storing and sending before anything is asserted. records decodes each
 * received chunk's binary layout into "type:user:role:level" strings. tearDown stops whatever
 * server the test started.
 */
package com.belsanex.ganga.yj.statistics;

import static org.junit.Assert.*;

import com.belsanex.android.statistics.stub.StatisticsImpl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	/**
	 * One instance serves every test, so login state and URL can carry over between tests; that is
	 * why each test sets the server URL before it starts.
	 */
	private final StatisticsImpl stats = StatisticsImpl.getInstance();
	private LocalStatServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/** Waits until the message thread has done all that was posted, and what that posted. */
	private static void drain() throws Exception {
		MessageThread thread = MessageThread.getInstance();
		// Polls at most 500 times, 10 ms apart (about 5 s), for the thread to report it is running
		// before posting to it.
		for (int i = 0; i < 500 && !thread.isRunning(); i++) {
			Thread.sleep(10);
		}
		CountDownLatch done = new CountDownLatch(1);
		// The latch is counted down only by a task that another task posted. If posts run first-in
		// first-out, work queued while earlier tasks ran is already ahead of it.
		thread.sendDelayed((w, o) -> thread.sendDelayed((w2, o2) -> done.countDown(), 0, null, 0L), 0, null, 0L);
		// A drain that does not finish within 20 s fails the test instead of hanging it.
		assertTrue(done.await(20, TimeUnit.SECONDS));
	}

	/** "type:user:role:level" of each record in the chunks. */
	private static List<String> records(List<byte[]> chunks) throws Exception {
		List<String> out = new ArrayList<String>();
		for (byte[] chunk : chunks) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(chunk));
			// Each chunk starts with the record count as an int, followed by a short that must be
			// 0.
			int count = in.readInt();
			assertEquals(0, in.readShort());
			for (int i = 0; i < count; i++) {
				int type = in.readInt();
				in.readUTF(); // device
				in.readUTF(); // app
				in.readInt(); // version
				in.readUTF(); // channel
				// User, role and level are read in that order; after updateUser, "3:u7:r1:3" is
				// type 3, user u7, role r1, level 3.
				out.add(type + ":" + in.readUTF() + ":" + in.readUTF() + ":" + in.readInt());
				in.readShort(); // network
				in.readLong(); // time
				// Two trailing ints end each record and are skipped; if any field width is wrong,
				// the available() check below fails.
				in.readInt();
				in.readInt();
			}
			// A leftover byte means the reader's layout and the writer's layout disagree.
			assertEquals(0, in.available());
		}
		return out;
	}

	@Test
	public void eventsAreStoredPackedSentAndMarked() throws Exception {
		server = new LocalStatServer();
		stats.setServerUrl(server.url());
		stats.onStart(RuntimeEnvironment.getApplication());
		stats.login("{\"userId\":\"u7\"}");
		stats.updateUser("{\"userRoleId\":\"r1\",\"userLevel\":3}");
		stats.onPause();
		stats.onResume();
		stats.logout();
		stats.onExit();
		drain();

		// Types 1 to 7 follow the call order. The user is empty before login and after logout, and
		// role and level stay empty/0 until updateUser fills them.
		assertEquals(Arrays.asList("1:::0", "2:u7::0", "3:u7:r1:3", "4:u7:r1:3", "5:u7:r1:3", "6:u7:r1:3", "7:::0"),
				records(server.received));
		// Rows the server accepted are gone from storage, so a later flush would not send them
		// again.
		assertTrue(EventStorage.loadRecords().isEmpty());
	}

	@Test
	public void unsentRowsStayWithTheirSpansUntilTheServerTakesThem() throws Exception {
		// No URL during onStart, so the start event stays in storage.
		StatServerConfig.setServerUrl(null);
		stats.onStart(RuntimeEnvironment.getApplication());
		drain();
		LocalStatServer down = new LocalStatServer();
		StatServerConfig.setServerUrl(down.url());
		// The URL now names a port with nothing listening, so every send fails and rows stay
		// stored.
		down.stop();
		stats.login("{\"userId\":\"u8\"}");
		drain();
		for (Runnable event : new Runnable[] { stats::onPause, stats::onResume, stats::logout }) {
			// The 40 ms pause before each event makes the spans measurable; the pause row's span
			// covers at least one of these sleeps.
			Thread.sleep(40);
			event.run();
			drain();
		}

		List<EventRecord> rows = EventStorage.loadRecords();
		int[] types = new int[rows.size()];
		for (int i = 0; i < types.length; i++) {
			types[i] = rows.get(i).eventType;
		}
		// Type 3 is missing because updateUser is never called here, and type 7 because onExit is
		// never called.
		assertArrayEquals(new int[] { 1, 2, 4, 5, 6 }, types);
		EventRecord start = rows.get(0), login = rows.get(1), pause = rows.get(2);
		// Start and login rows are instants: their start equals their end.
		assertEquals(start.endTime, start.startTime);
		assertEquals(login.endTime, login.startTime);
		assertEquals(start.endTime, pause.startTime); // played since start
		assertTrue(pause.endTime - pause.startTime >= 40);
		assertEquals(pause.endTime, rows.get(3).startTime); // paused since pause
		assertEquals(login.endTime, rows.get(4).startTime); // logged in since login

		server = new LocalStatServer();
		StatServerConfig.setServerUrl(server.url());
		// Once a reachable server is set, an explicit flush sends every stored row.
		ChunkBuilder.flush();
		drain();
		assertEquals(1, server.received.size());
		// All five stored rows arrive together in one chunk.
		assertEquals(5, records(server.received).size());
		assertFalse(ChunkBuilder.hasPendingEvents());
	}

	@Test
	public void nothingStoredSendsNothing() throws Exception {
		server = new LocalStatServer();
		StatServerConfig.setServerUrl(server.url());
		stats.onStart(RuntimeEnvironment.getApplication());
		drain();
		// With a reachable server, the start event is sent at once as its own chunk.
		assertEquals(1, server.received.size());

		// A flush with nothing stored must not post an empty chunk; the count stays at 1.
		ChunkBuilder.flush();
		drain();
		assertEquals(1, server.received.size());

		stats.onPause();
		drain();
		// The pause arrives as a second chunk with an empty user, because no login happened.
		assertEquals(Arrays.asList("1:::0", "4:::0"), records(server.received));
	}
}
