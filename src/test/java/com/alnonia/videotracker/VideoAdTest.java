/*
 * Checks whether an ad play ended inside a VOD play is reported on the parent's last record. Each
 * test builds a prepared 60-second VOD and makes an ad play as its child. It ends both, then waits
 * for the parent's gscm=vopl record with f=0 and adc=1 and reads ab and ba from it.
 */
package com.alnonia.videotracker;

import static org.junit.Assert.assertEquals;

import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.play.VideoAdPlay;
import com.alnonia.videotracker.play.VodPlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest extends TrackerTestBase {

	@Test
	public void unfinishedAdIsBouncedInItsParent() throws Exception {
		VodPlay play = preparedVod(60);
		VideoAdPlay ad = ended(play.newVideoAdPlay(new VideoInfo("ad-7"), new Clock(), 0));
		ad.beginPreparing();
		// The ad's own gscm=adpl record must carry the parent's play id in pp.
		assertEquals(play.getPlayID(), server.await("/collect/gs.gif", "gscm=adpl", "vd=ad-7").get("pp"));
		// With endPlay(false), the parent's record is expected to give ab=1 and ba=ad-7.
		ad.endPlay(false);
		play.endPlay();
		Map<String, String> end = server.await("/collect/gs.gif", "gscm=vopl", "f=0", "adc=1");
		assertEquals("1", end.get("ab"));
		assertEquals("ad-7", end.get("ba"));
	}

	@Test
	public void finishedAdIsNotBounced() throws Exception {
		VodPlay play = preparedVod(60);
		// This ad does not go through ended, so tearDown never ends it again; the no-argument
		// endPlay gives ab=0 and ba="-".
		play.newVideoAdPlay(new VideoInfo("ad-8"), new Clock(), 0).endPlay();
		play.endPlay();
		Map<String, String> end = server.await("/collect/gs.gif", "gscm=vopl", "f=0", "adc=1");
		assertEquals("0", end.get("ab"));
		assertEquals("-", end.get("ba"));
	}
}
