/*
 * Checks that a result made for "sfpl" with clipViewBegin 600 returns, for a position in seconds,
 * the clip view of minute position/60, even outside its initial window. It also checks that asking
 * for minute 590 moves clipViewBegin back to 590.
 */
package com.alnonia.videotracker.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShiftClipsTest {

	@Test
	public void clipsOutsideTheWindowStandForTheirOwnMinutes() {
		GeneralStatisticsVideoResult result = new GeneralStatisticsVideoResult("sfpl");
		result.clipViewBegin = 600;
		result.createClipViews();
		assertEquals(600, result.GetClipViewByPosition(600 * 60 + 5).getIndex());
		assertEquals(640, result.GetClipViewByPosition(640 * 60).getIndex());
		assertEquals(641, result.GetClipViewByPosition(641 * 60).getIndex());
		assertEquals(590, result.GetClipViewByPosition(590 * 60).getIndex());
		assertEquals(595, result.GetClipViewByPosition(595 * 60).getIndex());
		// After minutes 590 and 595 are asked for, the begin must equal the earliest minute
		// requested.
		assertEquals(590, result.clipViewBegin);
	}
}
