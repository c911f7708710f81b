/*
 * While the player is in the playing state, runs up to three java.util.Timer threads that sample
 * the play logic. A 100 ms timer credits clip views with the fraction of each clip watched, a 1 s
 * timer adds the current bitrate weighted by elapsed milliseconds, and another 1 s timer asks the
 * play logic to check framerate. beginHandle starts them only when the video is ready; endHandle
 * cancels them under the same check and adds one last bitrate sample. Clip tracking is off for
 * "lvpl" and "adpl". "vopl" credits by position alone, while "sfpl" also rebuilds the clip views
 * when the video date changes. _prevPosition, _prevClipView and _prevDate carry the last sample
 * from one tick to the next.
 */
package com.alnonia.videotracker.core;

import com.alnonia.videotracker.debug.TrackerLog;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

class PlayingVideoStateHandler extends VideoStateHandler {

	//检查间隔，单位为毫秒
	private final int _checkingCvcsInterval = 100;
	private final int _checkingBitrateInterval	= 1000;
	private final int _checkingFramerateInterval	= 1000;
	
	//定时器
	private Timer _cvcsTimer = null;
	private Timer _bitrateTimer = null;
	private Timer _framerateTimer = null;
	
	private ClipView _prevClipView = null;
	private double _prevPosition = 0.0;
	private Date _prevDate = null;
	/**
	 * Exclusive upper bound on a forward step between two samples that still counts as watching;
	 * larger jumps and backward moves credit nothing.
	 */
	private double _diffThreshold = 0.5;

	public PlayingVideoStateHandler(PlayLogic playLogic){
		super(playLogic);
		_isBeginCalled = false;
		_isEndCalled = false;
	}
	
	@Override
	public void beginHandle(String newState)
	{
		try{
			TrackerLog.i("Info", "Playing状态开始");
			super.beginHandle(newState);
			
			// With no ready video no timers exist, and endHandle skips all cleanup under the same
			// check.
			if (!_playLogic.getIsVideoReady())
				return;
			_playLogic.getVideoResult().startPlayingTimer();
	
			if (_playLogic.getPlayCmd() != "lvpl" && _playLogic.getPlayCmd() != "adpl")
			{
				// Seeds the previous sample so the first tick measures from the position at which
				// playing began.
				_prevPosition = _playLogic.getVideoPosition();
				_prevClipView = _playLogic.getVideoResult().GetClipViewByPosition(_prevPosition);
				
				_cvcsTimer = new Timer();
				TimerTask task = null;
				if (_playLogic.getPlayCmd() == "vopl")
					task = new TimerTask()
					{
						public void run(){
							VodTimer_Tick();
						}
					};
				else if (_playLogic.getPlayCmd() == "sfpl")
				{
					task = new TimerTask()
					{
						public void run(){
							ShiftTimer_Tick();
						}
					};
					// Seeds from the stored date; when that is null, the first shift tick anchors
					// the clip window and builds the clip views.
					_prevDate = _playLogic.getVideoResult().clipViewDate;
				}
			
				_cvcsTimer.schedule(task, 0, _checkingCvcsInterval);
			}
			
			// Restarts the bitrate clock so the first tick covers only time spent in this state.
			_prevTime = new Date();
			_bitrateTimer = new Timer();
			_bitrateTimer.schedule(new TimerTask()
			{
				public void run()
				{
					BitrateTimer_Tick();
				}
			}, 0, _checkingBitrateInterval);
			
			_framerateTimer = new Timer();
			_framerateTimer.schedule(new TimerTask()
			{
				public void run(){
					FramerateTimer_Tick();
				}
			}, 0, _checkingFramerateInterval);

		}catch (Throwable e) { }
	}
	/**
	 * Time of the last bitrate sample, shared by the timer thread and endHandle, so both update it
	 * while holding this object's lock.
	 */
	private Date _prevTime = new Date();
	private synchronized void BitrateTimer_Tick()
	{
		Date curTime = new Date();
		int curBitrate = _playLogic.getCurrentBitrate();
		// Milliseconds since the last sample; a tick 1000 ms after the previous one weights the
		// bitrate by 1000.
		double duration = curTime.getTime() - _prevTime.getTime();
		_playLogic.getVideoResult().addBitrateKbps(curBitrate, duration);
		_prevTime = curTime;
	}
	
	private void FramerateTimer_Tick()
	{
		_playLogic.checkFramerate();
	}
	
	private void VodTimer_Tick(){
		double curPosition = _playLogic.getVideoPosition();
		ClipView clipView = _playLogic.getVideoResult().GetClipViewByPosition(curPosition);
		// Samples that map to no clip are ignored and do not move the previous sample.
		if (clipView != null){
			recordCVCS(curPosition, clipView);
			_prevClipView = clipView;
			_prevPosition = curPosition;
		}
	}
	
	private void ShiftTimer_Tick()
	{
		Date curDate = _playLogic.getVideoDate();
		double curPosition = _playLogic.getVideoPosition();
		ClipView clipView = _playLogic.getVideoResult().GetClipViewByPosition(curPosition);
		
		if (clipView != null){
			// First tick with no date: anchor the window to the current minute (position 125.0
			// gives clipViewBegin 2), rebuild, then look the clip up again in the new set.
			if (_prevDate == null){
				_playLogic.getVideoResult().clipViewDate = curDate;
				_playLogic.getVideoResult().clipViewBegin = (int)Math.floor(_playLogic.getVideoPosition() / 60);
				// The clips move with the window, so that each stands for its own minute.
				_playLogic.getVideoResult().createClipViews();
				clipView = _playLogic.getVideoResult().GetClipViewByPosition(curPosition);
			}
			else if (curDate.getTime() != _prevDate.getTime()){
				_playLogic.getVideoResult().createClipViews();
				_playLogic.getVideoResult().clipViewDate = curDate;
			}
			else{
				recordCVCS(curPosition, clipView);
			}

			_prevDate = curDate;
			_prevClipView = clipView;
			_prevPosition = curPosition;
		}
	}

	/**
	 * Splits the step from the previous to the current position across clips as fractions of clip
	 * length. With clipLen 10, prev 19.8 (clip 1) and cur 20.1 (clip 2): tail 2*10-19.8=0.2 gives
	 * clip 1 0.02, head 20.1-20=0.1 gives clip 2 0.01, and no clips lie between.
	 */
	private void recordCVCS(double curPosition, ClipView clipView){
		if (curPosition > _prevPosition && curPosition - _prevPosition < _diffThreshold){ // 防止Shift视频在重播的时候造成差值过大
			 double clipLen = _playLogic.getVideoResult().getClipLength(); // 取一个片段的时长
			 // Avoids dividing by a near-zero length and needs a previous clip to split against.
			 if (clipLen < 0.01 || _prevClipView == null)
				 return;
				
			 if (clipView.getIndex() == _prevClipView.getIndex())
				 clipView.view((curPosition - _prevPosition) / clipLen);
			else{
				double tailTime = (_prevClipView.getIndex() + 1) * clipLen - _prevPosition; // 计算之前片段的收尾位置所代表时间
				_prevClipView.view(tailTime / clipLen);
					
				double headTime = curPosition - clipView.getIndex() * clipLen; // 计算收头位置所代表时间
				clipView.view(headTime / clipLen);
					
				ClipView innerClipView = null;
				// Clips wholly crossed between the two samples are credited in full.
				for (int i = _prevClipView.getIndex() + 1; i < clipView.getIndex(); i++){
					innerClipView = _playLogic.getVideoResult().GetClipViewByIndex(i);
					if (innerClipView != null)
						innerClipView.view(1);
				}		
			}
		}
	}
	
	@Override
	public void endHandle(String newState)
	{
		TrackerLog.i("Info", "Playing状态结束");
		super.endHandle(newState);
		
		if (!_playLogic.getIsVideoReady())
			return;
		
		_playLogic.getVideoResult().stopPlayingTimer();
		
		if(_cvcsTimer != null){
			_cvcsTimer.cancel();
			_cvcsTimer = null;
		}
		
		if (_bitrateTimer != null)
		{
			_bitrateTimer.cancel();
			_bitrateTimer = null;
		}

		// 补上一个定时器，防止定时器未到执行时就结束播放
		// A tick that is running now finishes first, so each interval is added once.
		synchronized (this) {
			Date curTime = new Date();
			int curBitrate = _playLogic.getCurrentBitrate();
			double duration = curTime.getTime() - _prevTime.getTime();
			_playLogic.getVideoResult().addBitrateKbps(curBitrate, duration);
			_prevTime = curTime;
		}
		
		if (_framerateTimer != null){
			_framerateTimer.cancel();
			_framerateTimer = null;
		}
	}
}
