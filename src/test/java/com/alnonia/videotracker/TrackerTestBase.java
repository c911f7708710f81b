/*
 * Gives each Robolectric test a fresh tracker process whose configuration is fetched from a
 * LocalServer, a tracker for the profile pair GVD-1/GSD-1, and a helper that builds a prepared VOD
 * play. Plays passed through ended are remembered, and tearDown ends them before it stops the
 * server. Clock stands in for the player and reports wall-clock seconds since it was made as the
 * position.
 */
package com.alnonia.videotracker;

import android.app.Application;

import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.entity.VodMetaInfo;
import com.alnonia.videotracker.play.Play;
import com.alnonia.videotracker.play.VodPlay;
import com.alnonia.videotracker.provider.IVodInfoProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A fresh app process with its configuration source at a local server; the plays a test makes are
 * ended after it.
 */
public abstract class TrackerTestBase {
	protected Application app;
	protected LocalServer server;
	/**
	 * Filled only through ended; tearDown calls endPlay on every entry, so a play a test already
	 * ended itself sees endPlay a second time.
	 */
	protected final List<Play> plays = new ArrayList<Play>();

	/** Position in seconds since the play was made. */
	static class Clock implements IVodInfoProvider {
		/**
		 * Fixed at construction, so a Clock made inside preparedVod reads about 0.3 when
		 * preparation ends.
		 */
		final long start = System.currentTimeMillis();

		public double getFramesPerSecond() {
			// The frame rate is always 25 and the bitrate always 0, whatever the play does.
			return 25;
		}

		public double getBitrate() {
			return 0;
		}

		public double getPosition() {
			// For example, 1700 ms after construction this gives 1.7.
			return (System.currentTimeMillis() - start) / 1000.0;
		}
	}

	@Before
	public void setUp() throws Exception {
		LocalServer.freshProcess();
		app = RuntimeEnvironment.getApplication();
		server = new LocalServer();
		// The config source is set before any test body runs, so every tracker the test makes
		// points at this server's cfg/ path.
		VideoTracker.setConfigSource(server.base + "cfg/");
	}

	@After
	public void tearDown() throws Exception {
		for (Play p : plays) {
			p.endPlay();
		}
		server.server.stop(0);
	}

	protected VideoTracker tracker() {
		return VideoTracker.getInstance("GVD-1", "GSD-1", app);
	}

	/**
	 * Returns its argument so that creating and registering a play fits in one expression.
	 */
	protected <T extends Play> T ended(T play) {
		plays.add(play);
		return play;
	}

	/** A VOD play of the given duration, prepared after 300 ms at 800 kbps. */
	protected VodPlay preparedVod(int durationSeconds) throws Exception {
		VodPlay p = ended(tracker().newVodPlay(new VideoInfo("vid-1"), new Clock()));
		p.beginPreparing();
		// These 300 ms between beginPreparing and generalEndPreparing are why
		// vodPlaySendsItsStatistics expects l to be at least 300.
		Thread.sleep(300);
		VodMetaInfo meta = new VodMetaInfo();
		meta.videoDuration = durationSeconds;
		meta.bitrateKbps = 800;
		p.generalEndPreparing(true, meta);
		return p;
	}
}
