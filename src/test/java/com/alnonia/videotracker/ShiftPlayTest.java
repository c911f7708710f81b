/*
 * Checks time-shift plays, whose position is a time of day, by driving a ShiftPlay with a clock
 * that runs faster than real time and reading the cv field of its end record. A play with no
 * playing time must still send an end record.
 */
package com.alnonia.videotracker;

import static org.junit.Assert.assertTrue;

import com.alnonia.videotracker.entity.ShiftMetaInfo;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.play.ShiftPlay;
import com.alnonia.videotracker.provider.IShiftInfoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ShiftPlayTest extends TrackerTestBase {

	/** Today's 10:00:45 onwards at three times real time from its first reading, up to 10:01:15. */
	static class ShiftClock implements IShiftInfoProvider {
		/**
		 * Zero until the first reading sets it.
		 */
		long start = 0;

		public double getFramesPerSecond() {
			return 25;
		}

		public double getBitrate() {
			return 0;
		}

		public synchronized Date getPosition() {
			if (start == 0) {
				start = System.currentTimeMillis();
			}
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 10);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 45);
			c.set(Calendar.MILLISECOND, 0);
			// Adds three times the real time elapsed, capped at 30 000 ms, so after 5 s of real
			// time the position is 10:01:00.
			return new Date(c.getTimeInMillis() + Math.min(30000, 3 * (System.currentTimeMillis() - start)));
		}
	}

	private ShiftPlay preparedShift(String videoID) {
		ShiftPlay play = ended(tracker().newShiftPlay(new VideoInfo(videoID), new ShiftClock()));
		play.beginPreparing();
		play.generalEndPreparing(true, new ShiftMetaInfo());
		return play;
	}

	@Test
	public void shiftPlayCountsViewsByMinuteOfTheDay() throws Exception {
		ShiftPlay play = preparedShift("shift-1");
		play.onStateChanged("playing");
		// 10.5 s of real time moves the clock by the 30 s cap, from 10:00:45 to the 10:01:15
		// limit.
		Thread.sleep(10500);
		play.endPlay();
		String cv = server.await("/collect/gs.gif", "gscm=sfpl", "f=0").get("cv");
		// cv must start with 600, which is 10 × 60 for 10:00.
		assertTrue(cv, cv.startsWith("600~11"));
	}

	@Test
	public void shiftPlayWithNoViewsStillSendsItsRecord() throws Exception {
		preparedShift("shift-2").endPlay();
		server.await("/collect/gs.gif", "gscm=sfpl", "f=0");
	}
}
