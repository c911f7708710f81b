/*
 * Checks how the tracker gets its configuration: it falls back to a second source after the first
 * fails, reuses the stored copy when no source answers, refuses text with no usable address, and
 * joins lines with one string helper. Each test starts a play with preparedVod and then polls
 * Config until getUpdateSucceed turns true, because the fetch runs apart from the test thread.
 */
package com.alnonia.videotracker;

import static org.junit.Assert.assertEquals;

import com.alnonia.videotracker.core.Config;
import com.alnonia.videotracker.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest extends TrackerTestBase {

	/**
	 * Polls for up to 15 s and fails the test with "timed out" if the fetch never succeeds.
	 */
	private static void awaitConfiguration() throws Exception {
		LocalServer.waitUntil(() -> Config.getInstance().getUpdateSucceed());
	}

	@Test
	public void backupSourceAfterThreeFailures() throws Exception {
		LocalServer primary = new LocalServer();
		// A null config makes this server answer every /cfg/ request with 404.
		primary.config = null;
		server.config = "sampleRate=0.5\naddrList=http://a.example/1.gif, http://b.example/2.gif\n"
				+ "realaddrList=http://r.example/3.gif\nbackgroundlc=120\nsendFrequency=30";
		try {
			VideoTracker.setConfigSource(primary.base + "cfg/");
			VideoTracker.setBackupConfigSource(server.base + "cfg/");
			preparedVod(60);
			awaitConfiguration();
			// Three 404 answers from the primary come before the single request to the backup.
			assertEquals(Arrays.asList("/cfg/1.js", "/cfg/1.js", "/cfg/1.js"), primary.configRequests);
			assertEquals(Arrays.asList("/cfg/1.js"), server.configRequests);
			Config config = Config.getInstance();
			assertEquals(0.5f, config.getSamplingRate(), 0);
			assertEquals(Arrays.asList("http://a.example/1.gif", "http://b.example/2.gif"), config.getDestinationAddresses());
			assertEquals(Arrays.asList("http://r.example/3.gif"), config.getRealDestinationAddresses());
			assertEquals(120, config.getBackgroundlc());
			assertEquals(30, config.getSendFrequency());
			// The stored copy has its newlines turned into CRLF pairs, so the expected text is
			// rewritten the same way.
			assertEquals(server.config.replace("\n", "\r\n"), app.getSharedPreferences("concreteStore", 0)
					.getString("_GVD_TRACKER_CookieConcreteConfigKey", null));
		} finally {
			// Stopped in finally so the extra server is released even when an assertion fails.
			primary.server.stop(0);
		}
	}

	@Test
	public void storedCopyWhenNoServerAnswers() throws Exception {
		server.config = server.config.replace("backgroundlc=300", "backgroundlc=120");
		preparedVod(60);
		awaitConfiguration();
		// Nothing is expected to answer on port 1, which leaves only the copy stored by the first
		// run.
		LocalServer.freshProcess();
		VideoTracker.setConfigSource("http://127.0.0.1:1/");
		preparedVod(60);
		awaitConfiguration();
		assertEquals(120, Config.getInstance().getBackgroundlc());
		assertEquals(Arrays.asList(server.base + "collect/gs.gif"), Config.getInstance().getDestinationAddresses());
	}

	@Test
	public void aConfigurationWithoutAddressesIsRefused() throws Exception {
		server.config = "sampleRate=1\naddrList=not an address\nrealaddrList=http://r.example/3.gif";
		preparedVod(60);
		// The unusable text is fetched three times, and the pause then gives a late success time
		// to show.
		LocalServer.waitUntil(() -> server.configRequests.size() == 3);
		Thread.sleep(300);
		assertEquals(false, Config.getInstance().getUpdateSucceed());
	}

	@Test
	public void aLineOfOneCharacterJoinsWhole() {
		assertEquals("a", StringUtil.getStrWithOneStrOneLine(Arrays.asList("a")));
	}
}
