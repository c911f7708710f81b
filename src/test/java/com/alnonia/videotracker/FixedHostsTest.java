/*
 * Checks the two services reached at fixed host names. The error reporter posts at most once per
 * interval, and the geography lookup's answer is cached in shared preferences together with its
 * fetch time. freshProcess between phases drops the library's singletons, so each phase reads the
 * interval state back from the stores the test edits.
 */
package com.alnonia.videotracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.util.SDKErrorReporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The diagnostic and geography servers, whose fixed host names reach a server on 127.0.0.1:80
 * through the hosts file the test JVM is given.
 */
@RunWith(RobolectricTestRunner.class)
public class FixedHostsTest extends TrackerTestBase {
	/**
	 * One hour in milliseconds, used to back-date stored times.
	 */
	private static final long HOUR = 3600 * 1000L;
	private LocalServer fixed;

	@Before
	public void startFixedHosts() throws Exception {
		// Listens on port 80, where the fixed host names arrive; it is stopped after every test.
		fixed = new LocalServer(80);
	}

	@After
	public void stopFixedHosts() {
		fixed.server.stop(0);
	}

	@Test
	public void errorReportAtMostOnceEverySixHours() throws Exception {
		tracker();
		SDKErrorReporter.getInstance().Report("first run");
		// The first report in a fresh store sends no post.
		assertTrue(fixed.posts.isEmpty());
		LocalServer.freshProcess();
		SharedPreferences store = app.getSharedPreferences("GVD-1--GSD-1", 0);
		// A last report time seven hours back lies beyond the six-hour interval, so the next
		// report may go out.
		store.edit().putString("_GVD_TRACKER_LastReportTimeKey", String.valueOf(System.currentTimeMillis() - 7 * HOUR)).commit();
		tracker();
		SDKErrorReporter.getInstance().Report("boom");
		SDKErrorReporter.getInstance().Report("again");
		// Of two reports made back to back, only the first is posted, because it resets the stored
		// time.
		assertEquals(1, fixed.posts.size());
		assertTrue(fixed.posts.get(0), fixed.posts.get(0).matches("\\[VD Tracker Android [\\d.]+\\] \\[Android .*\\] boom"));
		long saved = Long.parseLong(store.getString("_GVD_TRACKER_LastReportTimeKey", null));
		// The stored time was rewritten to the moment of the post.
		assertTrue(System.currentTimeMillis() - saved < HOUR);
	}

	@Test
	public void geographyIsFetchedAndKeptTenHours() throws Exception {
		// The body the fixed server gives for the geography path.
		fixed.answers.put("/v2/g.aspx", "66-101-105-106-105-110-103");
		ended(tracker().newVodPlay(new VideoInfo("g1"), new Clock())).beginPreparing();
		// The first play is sent with ge "-" because the lookup has not finished yet.
		assertEquals("-", server.await("/collect/gs.gif", "vd=g1").get("ge"));
		SharedPreferences common = app.getSharedPreferences("AlnoniaCommon", 0);
		LocalServer.waitUntil(() -> "Beijing".equals(common.getString("_GVD_TRACKER_GeographyKey", null)));
		ended(tracker().newVodPlay(new VideoInfo("g2"), new Clock())).beginPreparing();
		server.await("/collect/gs.gif", "vd=g2", "ge=Beijing");
		// The second play reuses the stored answer, so only one lookup has reached the server.
		assertEquals(1, fixed.records("/v2/g.aspx").size());

		LocalServer.freshProcess();
		// A nine-hour-old fetch time is inside the ten-hour window, so no new lookup is made.
		common.edit().putString("_GVD_TRACKER_GeoGraphyTimeKey", String.valueOf(System.currentTimeMillis() - 9 * HOUR)).commit();
		ended(tracker().newVodPlay(new VideoInfo("g3"), new Clock()));
		Thread.sleep(300);
		assertEquals(1, fixed.records("/v2/g.aspx").size());
		LocalServer.freshProcess();
		// At eleven hours the stored answer is stale and a second lookup follows.
		common.edit().putString("_GVD_TRACKER_GeoGraphyTimeKey", String.valueOf(System.currentTimeMillis() - 11 * HOUR)).commit();
		ended(tracker().newVodPlay(new VideoInfo("g4"), new Clock()));
		LocalServer.waitUntil(() -> fixed.records("/v2/g.aspx").size() == 2);
	}
}
