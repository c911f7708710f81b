/*
 * Reports the current UTC offset in whole hours and logs the raw minute offset.
 */
package com.alnonia.videotracker.core;

import com.alnonia.videotracker.debug.TrackerLog;

import java.util.Date;

public class TimeZoneProvider {

    /** 获取当前时间所在的时区,单位，小时 */
	public static int getTimeZone(){
		Date now = new Date();
		TrackerLog.i("Info","now.getTimezoneOffset() = "+now.getTimezoneOffset());
		// The offset is in minutes west of UTC, so UTC+8 gives -480, which becomes 8; integer
		// division truncates half-hour zones before rounding.
		return Math.round(-now.getTimezoneOffset()/60);
	}
}
