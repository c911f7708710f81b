/*
 * Checks delivery of records to the collection and real-time servers. Nothing leaves before the
 * configuration arrives, failed collection records are resent while real-time ones are not
 * repeated, a malformed reply causes a resend, and a zero sampling rate sends nothing. The local
 * server's failure counters and configuration gate set up each case.
 */
package com.alnonia.videotracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnonia.videotracker.core.Config;
import com.alnonia.videotracker.play.VodPlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DeliveryTest extends TrackerTestBase {

	@Test
	public void heldUntilConfiguredThenSentByKind() throws Exception {
		// The closed gate blocks the configuration request, so the 500 ms pause shows that nothing
		// is sent without a configuration.
		server.configGate = new CountDownLatch(1);
		// Two 500 answers on the collection path mean one record arrives three times: it fails
		// twice and is accepted once.
		server.failures.put("/collect/gs.gif", 2);
		server.failures.put("/realtime/gs.gif", 1);
		VodPlay play = preparedVod(60);
		play.onStateChanged("playing");
		Thread.sleep(500);
		assertTrue(server.records.isEmpty());
		server.configGate.countDown();
		server.await("/realtime/gs.gif", "sn=3");
		LocalServer.waitUntil(() -> server.records("/collect/gs.gif").size() == 3);
		Thread.sleep(500);
		// All three collection requests carry sn=1, so a failed record is resent as it was.
		for (Map<String, String> r : server.records("/collect/gs.gif")) {
			assertEquals("1", r.get("sn"));
		}
		Map<String, Integer> realTime = new HashMap<String, Integer>();
		for (Map<String, String> r : server.records("/realtime/gs.gif")) {
			// put returns the previous value when an sn repeats, so null on every pass means the
			// failed real-time send was not repeated.
			assertEquals(null, realTime.put(r.get("sn"), 1));
		}
	}

	@Test
	public void garbledAnswerIsSentAgain() throws Exception {
		// A bare socket server on a free loopback port, so the first reply can be something that
		// is not HTTP at all.
		final ServerSocket raw = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		final List<String> requests = new ArrayList<String>();
		new Thread() {
			public void run() {
				try {
					while (true) {
						Socket s = raw.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
						String line = in.readLine();
						// Reads past the headers up to the blank line before answering.
						for (String h = line; h != null && !h.isEmpty(); h = in.readLine()) {
						}
						boolean first;
						synchronized (requests) {
							first = requests.isEmpty();
							requests.add(line);
						}
						// Only the first connection gets the non-HTTP line; later ones get an
						// empty 200.
						s.getOutputStream().write((first ? "garbled\r\n" : "HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n").getBytes("UTF-8"));
						s.close();
					}
				} catch (IOException e) {
				}
			}
		}.start();
		try {
			server.config = server.config.replace(server.base + "collect/", "http://127.0.0.1:" + raw.getLocalPort() + "/collect/");
			preparedVod(60).onStateChanged("playing");
			LocalServer.waitUntil(() -> {
				synchronized (requests) {
					// Succeeds once the first request line shows up again at a later index,
					// meaning the same request was sent again; on an empty list lastIndexOf
					// returns -1, so the wait goes on.
					return requests.lastIndexOf(requests.isEmpty() ? "" : requests.get(0)) > 0;
				}
			});
		} finally {
			// Closing the socket makes accept throw, which ends the serving thread through its
			// catch.
			raw.close();
		}
	}

	@Test
	public void cookieOutsideTheSamplingRateSendsNothing() throws Exception {
		server.config = server.config.replace("sampleRate=1", "sampleRate=0");
		preparedVod(60).onStateChanged("playing");
		LocalServer.waitUntil(() -> Config.getInstance().getUpdateSucceed());
		// A second of quiet after the configuration arrives must still leave the record list
		// empty.
		Thread.sleep(1000);
		assertTrue(server.records.toString(), server.records.isEmpty());
	}
}
