/*
 * Follows one live play through preparation, playing, a 1.5 s buffering stall and the end, and
 * checks the real-time records sent at each step. The provider reports 25 frames per second and a
 * bitrate of 1200, and the records carry the bitrate as cr.
 */
package com.alnonia.videotracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnonia.videotracker.entity.LiveMetaInfo;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.play.LivePlay;
import com.alnonia.videotracker.provider.ILiveInfoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LivePlayTest extends TrackerTestBase {

	@Test
	public void livePlaySendsRealTimeFields() throws Exception {
		LivePlay play = ended(tracker().newLivePlay(new VideoInfo("live-1"), new ILiveInfoProvider() {
			public double getFramesPerSecond() {
				return 25;
			}

			public double getBitrate() {
				return 1200;
			}
		}));
		play.beginPreparing();
		LiveMetaInfo meta = new LiveMetaInfo();
		// Marks the bitrate as changeable in the metadata that ends preparation.
		meta.isBitrateChangeable = true;
		play.generalEndPreparing(true, meta);
		play.onStateChanged("playing");
		Thread.sleep(1000);
		play.onStateChanged("buffering");
		Thread.sleep(1500);
		play.onStateChanged("playing");
		Map<String, String> stallBegins = server.await("/realtime/gs.gif", "gscm=lvpl", "rpt=1");
		// The record that opens the stall has rpt=1 and rs still at 0.
		assertEquals("0", stallBegins.get("rs"));
		// Sent as the stall ends, before its last tick is credited: rss and rf are read at the end.
		Map<String, String> stallEnds = server.await("/realtime/gs.gif", "gscm=lvpl", "rs=1");
		assertEquals("0", stallEnds.get("rpt"));
		assertEquals("60", stallEnds.get("lc"));
		assertEquals("1200", stallEnds.get("cr"));
		play.endPlay();
		// The final real-time record has lc=0 and counts the single stall as rs=1 and its time as
		// rss=2.
		Map<String, String> end = server.await("/realtime/gs.gif", "gscm=lvpl", "lc=0");
		assertEquals("1", end.get("rs"));
		assertEquals("2", end.get("rss"));
		assertTrue(Integer.parseInt(end.get("rf")) < 100);
	}
}
