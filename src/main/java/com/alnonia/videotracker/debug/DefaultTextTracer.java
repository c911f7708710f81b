/*
 * Sends tag and message straight to the platform log with no filtering or formatting; the
 * three-argument e also passes the exception, so its stack trace is logged too.
 */
package com.alnonia.videotracker.debug;

import android.util.Log;

/**
 * Writes each call to android.util.Log at the same level.
 */
public class DefaultTextTracer implements ITextTracer {

	public void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public void e(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}

	public void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
