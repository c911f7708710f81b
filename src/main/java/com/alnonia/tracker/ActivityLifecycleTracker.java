/*
 * Reports activity-level analytics from lifecycle callbacks to the shared dissector from
 * getInstance(). On resume it decides whether a new session starts, then sends a page view. On
 * pause it sends a heartbeat tagged with the page view id set on that resume. The heartbeat time
 * written on pause is what the next resume compares with the session timeout, so the two callbacks
 * depend on this shared state. The other callbacks do nothing.
 */
package com.alnonia.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.GestureDetector;

import java.util.ArrayList;

final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

	@Override
	public final void onActivityStarted(Activity activity) {
	}

	@Override
	public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public final void onActivityPaused(Activity activity) {
		AlnoniaWebDissector dissector = AlnoniaWebDissector.getInstance();
		try {
			dissector.clearMouseClickRegion();
			dissector.clearOriginalUrl();

			ArrayList<Pair<String, String>> paramPairs = dissector.buildBaseParams("hb");
			// Recorded before dispatch; the next onActivityResumed measures the session gap from
			// this value.
			dissector.lastHeartBeatTime = System.currentTimeMillis();
			paramPairs.add(new Pair<String, String>("pvid", dissector.pageViewId));

			String data = ParamEncoder.joinPairs(paramPairs);
			// Parses the value at index 5 of the base pairs as a long and passes it as the event
			// timestamp; a parse failure falls into the catch and is reported.
			dissector.sender.dispatch(data,
					Long.valueOf(paramPairs.get(5).second));
		} catch (Exception ex) {
			dissector.sendError("hbActivity", ex);
		}
	}

	@Override
	public final void onActivityDestroyed(Activity activity) {
	}

	@Override
	public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public final void onActivityResumed(Activity activity) {
		AlnoniaWebDissector dissector = AlnoniaWebDissector.getInstance();
		try {
			dissector.lastActivityUrl = dissector.getActivityUrl(activity);

			String scheme = null;
			String referer = null;
			boolean newSession = false;
			Intent intent = activity.getIntent();
			// The tag extra is removed after use, so resuming the same activity again does not
			// report the launch a second time.
			if ((referer = intent.getStringExtra("_alnoniaTag")) != null) {
				dissector.trackLaunch(null, referer);
				intent.removeExtra("_alnoniaTag");
				newSession = true;
			} else if (intent.getScheme() != null) {
				scheme = intent.getDataString();
				dissector.trackLaunch(scheme, null);
				newSession = true;
			} else if (System.currentTimeMillis()
					- dissector.lastHeartBeatTime >= dissector.sessionTimeout) {
				dissector.trackLaunch(null, null);
				newSession = true;
			}

			// A fresh id is set before the page view is sent, and the next pause sends it as pvid.
			dissector.pageViewId = DeviceInfo.timestampId();
			dissector.sendPageView(dissector.lastActivityUrl,
					dissector.pageViewId, scheme, referer, newSession);
		} catch (Exception ex) {
			dissector.sendError("spvActivity", ex);
		}
		// Set outside the try, so click tracking still gets a detector for this activity even when
		// the page view fails.
		AlnoniaWebDissector.getInstance().gestureDetector = new GestureDetector(activity,
				new GestureListener(activity));
	}

	@Override
	public final void onActivityStopped(Activity activity) {
	}
}
