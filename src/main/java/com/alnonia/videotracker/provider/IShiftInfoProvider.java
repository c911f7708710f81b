/*
 * Extends IInfoProvider with a wall-clock position; this is the type ShiftPlay takes.
 */
package com.alnonia.videotracker.provider;

import java.util.Date;

public interface IShiftInfoProvider extends IInfoProvider {
	/**
	 * Wall-clock time of the shifted stream at the playback position.
	 */
	public Date getPosition();
}
