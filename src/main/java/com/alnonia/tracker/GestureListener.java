/*
 * Turns touch gestures on a tracked activity into click reports on the shared dissector. Only a
 * single tap and a long press are reported, each with its own gesture label. Every callback that
 * returns a value returns false, so no gesture is consumed.
 */
package com.alnonia.tracker;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureListener implements GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener {

	private Activity activity;

	public GestureListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public final boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public final boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public final void onShowPress(MotionEvent e) {
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		// Fires on each tap release, including the first tap of a double tap, since it does not
		// wait for confirmation.
		AlnoniaWebDissector.getInstance().handleMouseClick(e, activity, "singletap");
		return false;
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
		AlnoniaWebDissector.getInstance().handleMouseClick(e, activity, "longpress");
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}
}
