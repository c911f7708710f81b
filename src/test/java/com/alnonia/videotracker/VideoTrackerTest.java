/*
 * Runs VideoTracker end to end against LocalServer. The tests cover one instance per profile pair
 * with a shared cookie id, and the fields a VOD play's records carry after state changes,
 * visibility changes, events and errors. They also cover the identity setters and where log lines
 * go. Plays are driven with real sleeps, and each test then waits for a record that matches given
 * query fields and asserts on its other fields. A test that changes a static setting puts it back
 * in finally, so later tests in the same process see the defaults.
 */
package com.alnonia.videotracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;


import com.alnonia.videotracker.core.Config;
import com.alnonia.videotracker.debug.DefaultTextTracer;
import com.alnonia.videotracker.debug.TrackerLog;
import com.alnonia.videotracker.play.VodPlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoTrackerTest extends TrackerTestBase {

	@Test
	public void trackerPerProfilePairKeepsItsCookieId() throws Exception {
		// The phone id refused, as Android 10 and later refuse it to every ordinary app.
		shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		VideoTracker a = VideoTracker.getInstance("GVD-007", "GSD-1", app);
		// The same pair gives back the same instance, a different video profile gives another
		// instance, and the profile id "GVD-007" is expected to read "7".
		assertSame(a, VideoTracker.getInstance("GVD-007", "GSD-1", app));
		assertEquals("7", Config.getInstance().getProfileId());
		VideoTracker b = VideoTracker.getInstance("GVD-8", "GSD-1", app);
		assertNotEquals(a, b);
		String cookie = a.getCookieID();
		assertNotNull(cookie);
		// The cookie id is shared across instances and stored in the "com.alnonia" preferences
		// under TRACKER_CookieIDKey, even with the phone-state permission refused.
		assertEquals(cookie, b.getCookieID());
		assertEquals(cookie, app.getSharedPreferences("com.alnonia", Context.MODE_PRIVATE)
				.getString("TRACKER_CookieIDKey", null));
		preparedVod(60).endPlay();
		// The end record of a play must carry that cookie in v.
		server.await("/collect/gs.gif", "f=0", "v=" + cookie);
	}

	@Test
	public void vodPlaySendsItsStatistics() throws Exception {
		VodPlay play = preparedVod(5);
		// A record with f=1 must arrive after preparation alone, before any state change.
		server.await("/collect/gs.gif", "gscm=vopl", "vp=GVD-1", "f=1");
		// The timeline is playing for 1.7 s, buffering for 1.2 s, playing for 1.0 s, then paused:
		// about 2.7 s playing in all, which the end record must give as pt=3.
		play.onStateChanged("playing");
		Thread.sleep(1700);
		play.onStateChanged("buffering");
		Thread.sleep(1200);
		play.onStateChanged("playing");
		Thread.sleep(1000);
		play.onStateChanged("paused");
		play.endPlay();
		server.await("/realtime/gs.gif", "sp=GSD-1", "lc=0");
		Map<String, String> end = server.await("/collect/gs.gif", "f=0", "s=1", "pt=3");
		// The lower bound 300 comes from the 300 ms sleep inside preparedVod.
		assertTrue(Integer.parseInt(end.get("l")) >= 300);
		assertEquals("5", end.get("d"));
		// The 800 here is the bitrateKbps that preparedVod set.
		assertEquals("800!3~", end.get("r"));
		assertEquals("0", end.get("b"));
		// The message argument shows the actual cv on failure.
		assertTrue(end.get("cv"), end.get("cv").startsWith("0~"));
		assertTrue(Double.parseDouble(end.get("vr")) > 0.4);
		assertEquals("2", end.get("ss"));
	}

	@Test
	public void hiddenPlayStopsItsTimerAndSendsBackgroundData() throws Exception {
		VodPlay play = preparedVod(60);
		play.onStateChanged("playing");
		Thread.sleep(1200);
		// Hiding the play after 1.2 s of playing must produce a realtime record with lc=300.
		play.setVisibility(false);
		server.await("/realtime/gs.gif", "lc=300");
		Thread.sleep(1500);
		play.setVisibility(true);
		Thread.sleep(600);
		play.endPlay();
		// Playing time was 1.2 s before hiding and 0.6 s after, plus 1.5 s hidden; pt=2 holds only
		// if the hidden time is left out, since counting it gives 3.3 s.
		server.await("/collect/gs.gif", "f=0", "pt=2");
	}

	@Test
	public void eventsAndErrorsAreCounted() throws Exception {
		VodPlay play = preparedVod(60);
		play.traceEvent("share", "button", "top", 2);
		// Two identical calls must merge into the single ac entry share!button!top!2!0!0!2.
		play.traceEvent("share", "button", "top", 2);
		int id = play.beginEvent("ad", "pre");
		Thread.sleep(250);
		assertTrue(play.endEvent(id));
		// An event id ends only once, and a second endEvent on it returns false.
		assertEquals(false, play.endEvent(id));
		play.onBehavior("fullscreen");
		play.onError("E1");
		play.onError("E1");
		// A name longer than 32 characters is refused with false.
		assertEquals(false, play.traceEvent("an-action-name-longer-than-32-chars"));
		play.endPlay();
		Map<String, String> end = server.await("/collect/gs.gif", "e=E1!2~");
		String[] actions = end.get("ac").split("~");
		assertEquals("share!button!top!2!0!0!2", actions[0]);
		// The span measured across the 250 ms sleep must print with three decimals between 0.250
		// and 0.999.
		assertTrue(actions[1], actions[1].matches("ad!pre!-!1!1!0\\.(2[5-9]|[3-9]\\d)\\d!1"));
		assertEquals("fullscreen!-!-!1!0!0!1", actions[2]);
	}

	@Test
	public void identityFieldsReachTheRecord() throws Exception {
		VideoTracker.setDevice("Pad");
		VideoTracker.setMfrs("Maker");
		// These setters are static, so finally restores "Android", "-" and "-" for later tests.
		VideoTracker.setChip("64");
		try {
			VodPlay play = preparedVod(60);
			tracker().setUserId("user-9");
			play.setPageUrl("http://app.example/page");
			play.setPageTitle("Page");
			play.endPlay();
			Map<String, String> end = server.await("/collect/gs.gif", "uid=user-9", "pu=http://app.example/page");
			assertEquals("Pad", end.get("pf"));
			assertEquals("Maker", end.get("bs"));
			assertEquals("64", end.get("os"));
			assertEquals("Page", end.get("t"));
			assertEquals("app://" + app.getPackageName() + "/", end.get("o"));
		} finally {
			VideoTracker.setDevice("Android");
			VideoTracker.setMfrs("-");
			VideoTracker.setChip("-");
		}
	}

	@Test
	public void logListenerAndTracerSeeTheLines() throws Exception {
		final List<String> lines = new ArrayList<String>();
		final List<String> traced = new ArrayList<String>();
		VideoTracker.setLogListener(new VideoTracker.OnLogPost() {
			public void log(String message) {
				lines.add(message);
			}
		});
		try {
			VodPlay play = preparedVod(60);
			// The profile lines are logged while preparedVod creates the tracker, so they are
			// checked before the list is cleared.
			assertTrue(lines.contains("VD Profile:GVD-1"));
			assertTrue(lines.contains("SD Profile:GSD-1"));
			lines.clear();
			play.onStateChanged("playing");
			assertTrue(lines.contains("是否播放失败:false"));
			TrackerLog.i("T", "through default");
			// The default tracer writes to Android's log, which ShadowLog captures, with a prefix
			// that ends in "]".
			assertTrue(ShadowLog.getLogsForTag("T").get(0).msg.endsWith("]through default"));
			TrackerLog.setTracker(new DefaultTextTracer() {
				public void e(String tag, String msg) {
					traced.add(msg);
				}

				public void i(String tag, String msg) {
					traced.add(msg);
				}
			});
			TrackerLog.logLevel = TrackerLog.ERROR;
			TrackerLog.i("T", "dropped");
			TrackerLog.e("T", "kept");
			assertEquals(1, traced.size());
			// At level ERROR, i is dropped and e passes, with a "[yyyy-MM-dd HH:mm:ss]" stamp in
			// front of the message.
			assertTrue(traced.get(0).matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\]kept"));
		} finally {
			// Restores the listener, tracer and level, because they are static and would otherwise
			// leak into later tests.
			VideoTracker.setLogListener(null);
			TrackerLog.setTracker(new DefaultTextTracer());
			TrackerLog.logLevel = TrackerLog.VERBOSE;
		}
	}
}
