/*
 * Posts SDK error messages to a fixed diagnostics URL, throttled by _minReportInterval hours. The
 * time of the last report is kept in the static _lastReportTime and persisted through CookieStore
 * under a key built from both profile ids, so the throttle survives a restart. initialize must run
 * first, or Report does nothing. MakeDecision chooses an action code and Report carries it out.
 */
package com.alnonia.videotracker.util;

import android.content.Context;

import com.alnonia.videotracker.core.BrowserOSInfoProvider;
import com.alnonia.videotracker.debug.TrackerLog;
import com.alnonia.videotracker.store.CookieStore;

import java.util.Date;

public class SDKErrorReporter {
	private Context _context;
	private String _vdProfileID = null;
	private String _sdProfileID = null;
	private boolean _isInitialized = false;

	private static SDKErrorReporter _instance = null;
	private static String _sdkVersion = "[VD Tracker Android 2.0.0.0]";
	private static String _reportUrl = "http://diag-vd.example/";
	/**
	 * Measured in hours; the checks multiply it out, so 6 becomes 21,600,000 ms.
	 */
	private static int _minReportInterval = 6;
	/**
	 * -1 means the time has not yet been loaded from storage in this process.
	 */
	private static long _lastReportTime = -1;
	protected static String _profileKey = null;
	
	private SDKErrorReporter() {
	}

	public synchronized static SDKErrorReporter getInstance() {
		if (_instance == null) {
			_instance = new SDKErrorReporter();
		}
		return _instance;
	}

	public void initialize(String vdProfileId, String sdProfileId, Context context) {
		this._vdProfileID = vdProfileId;
		this._sdProfileID = sdProfileId;
		this._context = context;
		// Selects the CookieStore instance that holds the stored time; ids "A" and "B" give
		// "A--B".
		_profileKey = this._vdProfileID + "--" + this._sdProfileID;
		_isInitialized = true;
	}

	public void Report(String message) {
		if (!_isInitialized) {
			return;
		}

		try {
			// Codes: -1 means no stored time, 0 means the interval has passed so send, 1 means the
			// stored time is negative, and 2 means too soon. Code 2 matches no case and does
			// nothing.
			int decision = MakeDecision();
			switch (decision) {
			// Starts the interval in memory only, without sending, so the message that triggered
			// this is dropped.
			case -1: // instantiate
				SDKErrorReporter._lastReportTime = (new Date()).getTime();
				break;

			case 0: // do report
				String sendData = _sdkVersion + " ["+ BrowserOSInfoProvider.getOSName() + "] " + message;				
				HttpHelper.httpPost(_reportUrl, sendData);					
				SDKErrorReporter._lastReportTime = (new Date()).getTime();
				saveReportTime(SDKErrorReporter._lastReportTime);
				break;

			// Backdates the time by exactly one interval and saves it, so the next call finds the
			// interval passed. With 6 h, a reset at 12:00 stores 06:00.
			case 1: // stored time is invalid, reset it
				Date saveDate = new Date();
				saveDate.setTime(saveDate.getTime()
						- (SDKErrorReporter._minReportInterval * 3600 * 1000));
				SDKErrorReporter._lastReportTime = saveDate.getTime();
				saveReportTime(SDKErrorReporter._lastReportTime);
				break;
			}
		} catch (Exception ex) {
			TrackerLog.e("Error","SDKErrorReporter.Report - Report bug failed. "
					+ ex.getMessage(),ex);
		}
	}

	private int MakeDecision() {
		Date now = new Date();
		
		if (SDKErrorReporter._lastReportTime < 0) {
			
			String storedReportTime = CookieStore.getInstance(_profileKey,this._context).getValue("_GVD_TRACKER_LastReportTimeKey");			
			
			if (storedReportTime == null || storedReportTime.equals("")) {
				return -1;
			} else {
				// Long.valueOf throws on non-numeric stored text; Report's catch logs it and
				// nothing is sent.
				long lastReportTime = Long.valueOf(storedReportTime);
				SDKErrorReporter._lastReportTime = lastReportTime;
				if (SDKErrorReporter._lastReportTime < 0) {
					return 1;
				} else {
					if ((now.getTime() - lastReportTime) > (SDKErrorReporter._minReportInterval * 3600 * 1000)) {
						return 0;
					} else {
						return 2;
					}
				}
			}
		} else {
			if ((now.getTime() - SDKErrorReporter._lastReportTime) > (SDKErrorReporter._minReportInterval * 3600 * 1000)) {
				return 0;
			} else {
				return 2;
			}
		}
	}

	private void saveReportTime(long reportTime) {
		CookieStore.getInstance(_profileKey,this._context).addOrSetValue("_GVD_TRACKER_LastReportTimeKey",String.valueOf(reportTime));
	}
}
