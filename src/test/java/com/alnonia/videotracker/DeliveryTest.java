package com.alnonia.videotracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnonia.videotracker.core.Config;
import com.alnonia.videotracker.play.VodPlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DeliveryTest extends TrackerTestBase {

	@Test
	public void heldUntilConfiguredThenSentByKind() throws Exception {
		server.configGate = new CountDownLatch(1);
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
		for (Map<String, String> r : server.records("/collect/gs.gif")) {
			assertEquals("1", r.get("sn"));
		}
		Map<String, Integer> realTime = new HashMap<String, Integer>();
		for (Map<String, String> r : server.records("/realtime/gs.gif")) {
			assertEquals(null, realTime.put(r.get("sn"), 1));
		}
	}

	@Test
	public void cookieOutsideTheSamplingRateSendsNothing() throws Exception {
		server.config = server.config.replace("sampleRate=1", "sampleRate=0");
		preparedVod(60).onStateChanged("playing");
		LocalServer.waitUntil(() -> Config.getInstance().getUpdateSucceed());
		Thread.sleep(1000);
		assertTrue(server.records.toString(), server.records.isEmpty());
	}
}
