/*
 * Approximates elapsed milliseconds by adding 100 to a volatile counter on each Timer tick:
 * startWatch schedules the tick, pauseWatch cancels it and keeps the count, and resetWatch zeroes
 * it.
 */
package com.alnonia.videotracker.tools;

import java.util.Timer;
import java.util.TimerTask;

/** 计时器 */
public class StopWatch {
	private volatile double _timeCount = 0.0;
	private Timer _timer = null;
	private TimerTask _task;
	// 检查时间间隔
	private static final int _interval = 100;

	public StopWatch() {
		_timeCount = 0;
	}

	private void onTimer() {
		this._timeCount = this._timeCount + StopWatch._interval;
	}

	public void startWatch() {
		try {
			_timer = new Timer();
			_task = new TimerTask() {
				public void run() {
					onTimer();
				}
			};
			// With delay 0 the first tick runs at once, so even a very short run reads 100.
			_timer.schedule(_task, 0, StopWatch._interval);
		} catch (Throwable e) {
		}
	}

	public void pauseWatch() {
		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}
		if (_task != null) {
			_task.cancel();
			_task = null;
		}
	}

	public void resetWatch() {
		_timeCount = 0;
	}

	public double getTimeCount() {
		return _timeCount;
	}
}
