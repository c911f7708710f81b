/*
 * Decides when statistics for the current play are sent, reacting to play-logic and config events
 * delivered to fireCusEvent. While loading it sends on a stepped schedule of 5 s, 5 s, 20 s, 30 s,
 * then the configured frequency or one minute. After loading or a state change it switches to a
 * fixed timer. Becoming invisible or ending sends forced data and stops the timer.
 * SendGeneralStatistics fills the video result with bounce, bitrate and timing figures and hands
 * it to DataSender, keeping the returned string as _previousData for the next send. Events, ticks
 * and the delayed stall send all hold this object's lock while they run.
 */
package com.alnonia.videotracker.core;

import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.config.VideoTrackerConfig;
import com.alnonia.videotracker.debug.TrackerLog;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.util.SendQueue;
import com.alnonia.videotracker.util.UniqueIDGenerator;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SendTimerLogic implements CusEventListener
{
	/**
	 * Refreshed from the play logic on each send; postLogData and resetPlayer use the latest
	 * value.
	 */
	protected GeneralStatisticsVideoResult _videoResult = null;
	
	protected Timer _dataSendingTimer = null;
	// The task of the current timer. Ticks and events take turns on this object, and a tick whose
	// timer was replaced meanwhile finds another task here and does nothing.
	protected TimerTask _dataSendingTimerTask = null;
	
	/**
	 * Set while a delayed send is pending after more than 10 stalls in the last minute; non-forced
	 * sends are held back meanwhile.
	 */
	private boolean isMoreThanRecentStickTimes = false;
	protected String _playID = null;
	protected IPlayLogic _playLogic = null;
	protected String _previousData = null;
	
	protected Date _previousSendGeneralStatisticsTime = null;
	/**
	 * Time of the last real-time send, used for recentPlayingTime; a real-time send while in the
	 * background sets it to null, which makes the next figure 0.
	 */
	protected Date _previousSDDataSendTime = null;
	protected final int _minDataSendInterval = 5 * 1000;
	protected final int _minSDDataSendInterval = 30 * 1000;
	
	private EventListenerManager _playLogicEventListenerManager = null;
	private EventListenerManager _configChangedEventListenerManager = null;

	/**
	 * The position only moves forward and is clamped at the last entry, so -1 repeats once
	 * reached.
	 */
	private int[] _loadingSendIntervalArray = new int[] {5000, 5000, 20000, 30000, -1}; // loading状态时两次发送数据的间隔，最后项为-1代表采用配置的发送频率
	private int _loadingSendIntervalArrayPosition = 0;
	private int _loadingTargetInterval = 1 * 60 * 1000; // loading状态时发送数据的目标间隔，配置的发送频率为-1时使用
	private int _loadingSendPeriod = 0;
	
	private int _newConfigSendInterval = 0;
	/**
	 * Interval last applied by a fixed-timer tick; afterUpdateConfig compares against it.
	 */
	private int _oldConfigSendInterval = 0;
	
	private boolean _isConstantIntervalNeedChanged = false;
	/**
	 * Registers for both play-logic and config events; a failure is logged and the object is still
	 * built.
	 */
	public SendTimerLogic(IPlayLogic playLogic)
	{
		try{
			_playLogic = playLogic;
			_previousSendGeneralStatisticsTime = new Date();
			// Backdates both send times by their minimum intervals.
			_previousSendGeneralStatisticsTime.setTime(_previousSendGeneralStatisticsTime.getTime() - _minDataSendInterval);
			
			_previousSDDataSendTime = new Date();
			_previousSDDataSendTime.setTime(_previousSDDataSendTime.getTime() - _minSDDataSendInterval);
			
			_playLogicEventListenerManager = _playLogic.getPlayLogicEventListenerManager();
			_playLogicEventListenerManager.addCusListener(this);
			
			_configChangedEventListenerManager = UpdateConfigTimerLogic.getInstance().getConfigChangedEventListenerManager();
			_configChangedEventListenerManager.addCusListener(this);
		}
		catch(Exception e){
			TrackerLog.e("Error", "SendTimerLogic - Build SendTimerLogic, exception!", e);
		}
	}
	
	private void initLoadingDataSending(){
		// The position is never reset, so a later begin-loading event resumes the schedule where
		// it stopped.
		if (_loadingSendIntervalArrayPosition < _loadingSendIntervalArray.length)
		{
			if (_dataSendingTimer != null){
				_dataSendingTimer.cancel();
				_dataSendingTimer = null;
			}
			SendGeneralStatistics(false, true, false);
			_loadingSendPeriod = _loadingSendIntervalArray[_loadingSendIntervalArrayPosition];
			_dataSendingTimer = new Timer();
			_dataSendingTimerTask = new TimerTask()
			{
				public void run()
				{
					synchronized (SendTimerLogic.this) {
						// A tick whose task was replaced while it waited for the lock does
						// nothing.
						if (this == _dataSendingTimerTask)
							LoadingDataSendingTimer_Tick();
					}
				}
			};
			_dataSendingTimer.schedule(_dataSendingTimerTask, _loadingSendPeriod, _loadingSendPeriod);
		}
	}
	
	private void LoadingDataSendingTimer_Tick(){
		try{
			try{
				// Advance, then clamp. From position 0 (5 s) the ticks give 5 s, 20 s, 30 s, then
				// -1 resolved from config on every tick after that.
				_loadingSendIntervalArrayPosition++;
				TrackerLog.i("Info", "开始非强制性发送数据");
				SendGeneralStatistics(false, true, false);
				
				if (_loadingSendIntervalArrayPosition > _loadingSendIntervalArray.length -1)
					_loadingSendIntervalArrayPosition = _loadingSendIntervalArray.length - 1;
				
				_loadingSendPeriod = _loadingSendIntervalArray[_loadingSendIntervalArrayPosition];
				if (_loadingSendPeriod == -1)
					_loadingSendPeriod = (Config.getInstance().getSendFrequency() == -1) ? _loadingTargetInterval : Config.getInstance().getSendFrequency()*1000;
				
				// A java.util.Timer task keeps the period it was scheduled with, so each new
				// period needs a new task.
				_dataSendingTimer.cancel();
				_dataSendingTimer = new Timer();
				_dataSendingTimerTask = new TimerTask()
				{
					public void run()
					{
						synchronized (SendTimerLogic.this) {
							if (this == _dataSendingTimerTask)
								LoadingDataSendingTimer_Tick();
						}
					}
				};
				_dataSendingTimer.schedule(_dataSendingTimerTask, _loadingSendPeriod, _loadingSendPeriod);
			
			} catch (Exception e){
				TrackerLog.e("Error", "SendTimerLogic.LoadingDataSendingTimer_Tick - Data sending exception", e);
			}
		} catch (Throwable e1) { }
	}
	
	private void initPlayingDataSendingTimer(){
		try{
			if (_dataSendingTimer != null)
			{
				_dataSendingTimer.cancel();
				_dataSendingTimer = null;
			}
			// Cleared so a tick from the old timer that is waiting for the lock finds a different
			// task and skips.
			_dataSendingTimerTask = null;
			
			// A frequency of -1 leaves no periodic timer, so sends then happen only on events.
			if (Config.getInstance().getSendFrequency() != -1)
			{
				_dataSendingTimer = new Timer();
				_dataSendingTimerTask = new TimerTask(){
					public void run(){
						synchronized (SendTimerLogic.this) {
							if (this == _dataSendingTimerTask)
								DataSendingTimer_Tick();
						}
					}
				};
				_dataSendingTimer.schedule(_dataSendingTimerTask, VideoTrackerConfig.getDataSendInterval() * 1000L, VideoTrackerConfig.getDataSendInterval() * 1000L);
			}
		}catch (Throwable e) { }
	}
	
	private void DataSendingTimer_Tick(){
		try
		{
			TrackerLog.i("Info", "开始非强制性发送数据");
			SendGeneralStatistics(false, true, false);
			
			// Set by afterUpdateConfig; the new period starts after this tick's send.
			if (_isConstantIntervalNeedChanged)
			{
				_dataSendingTimer.cancel();
				_dataSendingTimer = new Timer();
				_dataSendingTimerTask = new TimerTask()
				{
					public void run()
					{
						synchronized (SendTimerLogic.this) {
							if (this == _dataSendingTimerTask)
								DataSendingTimer_Tick();
						}
					}
				};
				_dataSendingTimer.schedule(_dataSendingTimerTask, _newConfigSendInterval, _newConfigSendInterval);
				
				_oldConfigSendInterval = _newConfigSendInterval;
				_isConstantIntervalNeedChanged = false;
			}
		
		} catch (Exception e) {
			TrackerLog.e("Error", "SendTimerLogic.DataSendingTimer_Tick - Data sending exception", e);
		}
	}
		
	/**
	 * isForced lets a send through while a stall delay is pending, isRealTimeData records the send
	 * time, and isEnd is passed on to DataSender.
	 */
	private void SendGeneralStatistics(final Boolean isForced, final Boolean isRealTimeData, final Boolean isEnd){
		try{
			// 提前开始更新配置
			UpdateConfigTimerLogic.getInstance().beginUpdateConfigTimer();
			
			_videoResult = _playLogic.getVideoResult();
			TrackerLog.i("Info", "以强制值为" + isForced + "发送数据");
	
			// No result or an ended play sends nothing and leaves the send times alone, though the
			// config update has already begun.
			if (_videoResult == null)
				return;

			TrackerLog.i("Info", "统计信息存在");
	
			Date now = new Date();
			if (_playLogic.getIsEnd())
				return;
	
			_previousSendGeneralStatisticsTime = now;
			DataSender dataSender = null;
			postLogData();
			String playCmd = _playLogic.getPlayCmd();
			// Ad plays send only ad info and skip the bounce, bitrate, timing and stall handling
			// below.
			if (playCmd == "adpl"){
				dataSender = new DataSender(_previousData);
				// 发送广告数据，并保存本次发送的数据
				 _previousData = dataSender.SendAdInfo(_videoResult,  _playLogic.getIsSuccessfullyEnd());
				 return;
			 }else{
				BounceInfoProvider bounceInfoProvider = new BounceInfoProvider();
			  	
				 Boolean isBounce = true;
				 if (playCmd == "vopl")
				 	isBounce = bounceInfoProvider.getVodVideoIsBounce(_videoResult.getClipViews(), _videoResult.getPlayingTime());
				 else if (playCmd == "lvpl")
				 	isBounce = bounceInfoProvider.getLiveVideoIsBounce(_videoResult.getPlayingTime());
				 else if (playCmd == "sfpl")
				 	isBounce = bounceInfoProvider.getShiftVideoIsBounce(_videoResult.getPlayingTime());
				 
				 _videoResult.isBounce = isBounce;
				 // Bitrate comes from the info provider, else the metadata, else 0.
				 if (_playLogic.getInfoProvider() != null)
				 	_videoResult.currentBitrateKbps = _playLogic.getInfoProvider().getBitrate();
				 else
				 	if (_videoResult.getMetaData() != null)
				 		_videoResult.currentBitrateKbps = _videoResult.getMetaData().getBitrateKbps();
				 	else
				 		_videoResult.currentBitrateKbps = 0;
			  }
	
			  // Whole seconds since the player was created, for example 90,500 ms gives 90.
			  _videoResult.totalPlayTime = (int)(now.getTime() - _playLogic.getPlayerCreateTime().getTime()) / 1000;
			  TrackerLog.i("Info", "数据获取过程结束，构造URL，并等待发送");
			  // Counted only when the previous state was playing; the division is integral, so
			  // 30,999 ms gives 30.
			  if(null != _previousSDDataSendTime && _playLogic.getOldVideoState() == "playing")
				  _videoResult.recentPlayingTime = (int) Math.round((new Date().getTime() - _previousSDDataSendTime.getTime()) / 1000);
			  else
				  _videoResult.recentPlayingTime = 0;
			  
			  // Visibility 0 counts as background.
			  final Boolean isBackground = (_playLogic.getVisibility() == 0);
		
			  dataSender = new DataSender(_previousData);
			  if (isRealTimeData)
				  _previousSDDataSendTime = now;
			  if (isRealTimeData && isBackground)
				  _previousSDDataSendTime = null;
			  // Argument 1 asks for the last minute. Only one delayed send is pending at a time.
			  if (!this.isMoreThanRecentStickTimes && _videoResult.getRecentMinuteStickTimes(1) > 10)
			  {
					this.isMoreThanRecentStickTimes = true;
					final DataSender finalDataSender = dataSender;
					// 卡顿过多时延迟发送
					Thread thread = new Thread(){
						public void run(){
							try {
								// Sleeps without the lock so events and ticks go on meanwhile.
								Thread.sleep(_minSDDataSendInterval);
								synchronized (SendTimerLogic.this) {
									isMoreThanRecentStickTimes = false;
									// As for every send, nothing goes out once the play has ended.
									if (_playLogic.getIsEnd())
										return;
									if(null != _previousSDDataSendTime && _playLogic.getOldVideoState() == "playing")
										_videoResult.recentPlayingTime = (int) Math.round((new Date().getTime() - _previousSDDataSendTime.getTime()) / 1000);
									else
										_videoResult.recentPlayingTime = 0;
									// Sends only if the triggering call was real-time, with
									// recentPlayingTime recomputed for the moment of sending.
									if (isRealTimeData)
										_previousData = finalDataSender.SendGeneralStatistics(_videoResult, true, isBackground, isEnd);
									_previousSDDataSendTime = new Date();
			
									//cvcsCheck为真时重置播放器
					  				if (finalDataSender.cvcsCheck)
					  					resetPlayer();
								}
							} catch (Exception e) {
								TrackerLog.e("Error", "SendTimerLogic.SendGeneralStatistics - Send delayed base info exception!", e);
							}
						}
					};
					thread.start();
			  }
			  if (!this.isMoreThanRecentStickTimes || isForced)
				  _previousData = dataSender.SendGeneralStatistics(_videoResult, isRealTimeData, isBackground, isEnd);
			  //cvcsCheck为真时重置播放器
			  if (dataSender.cvcsCheck)
			  	resetPlayer();
	
	    }catch (Exception e){
	    	TrackerLog.e("Error", "SendTimerLogic.SendGeneralStatistics - Send base info exception!", e);
	    }
	}
	
	/**
	 * Does nothing without a registered listener. It reads _videoResult, so it runs only after
	 * that is refreshed and checked for null.
	 */
	private void postLogData(){
		if(VideoTracker.onLogPost == null){
			return;
		}
		VideoTracker.OnLogPost logListener = VideoTracker.onLogPost;
		if(_videoResult.getVdProfileID() != null){
			logListener.log("VD Profile:" + _videoResult.getVdProfileID());
		}
		if(_videoResult.getSdProfileID() != null){
			logListener.log("SD Profile:" + _videoResult.getSdProfileID());
		}
		VideoInfo v = _videoResult.vidInfo;
		logListener.log("采样率:" + Config.getInstance().getSamplingRate());
		logListener.log("视频原始名称:" + v.VideoOriginalName);
		logListener.log("视频名称:" + v.VideoName);
		logListener.log("频道名称:" + v.VideoTVChannel);
		logListener.log("网站栏目:" + v.VideoWebChannel);
		logListener.log("专题:" + v.VideoFocus);
		logListener.log("标签:" + v.VideoTag);
		logListener.log("CDN:" + v.Cdn);
		if(_videoResult.getVdProfileID() != null && _videoResult.getMetaData() != null){
			if (!_videoResult.getMetaData().getIsBitrateChangeable())
				logListener.log("比特率" + _videoResult.getMetaData().getBitrateKbps());
			logListener.log("帧率：" + _videoResult.getMetaData().getFramesPerSecond());
		}
		logListener.log("播放次数:" + _videoResult.playedCount);
		logListener.log("加载时间:" + _videoResult.getLoadingTime());
		logListener.log("播放长度:" + Math.round(_videoResult.getPlayingTime()));
		logListener.log("是否播放失败:" + (_videoResult.isPlayFailed == 1));
		logListener.log("缓冲次数:" + _videoResult.getStickTimes());
		logListener.log("缓冲时长:" + _videoResult.getTotalStickDuration());
	}

	/**
	 * Starts a new play identity: a fresh ID, creation time now, the current played count and a
	 * reset result. Clearing _previousData makes the next DataSender start without earlier data.
	 */
	private void resetPlayer(){
		TrackerLog.i("Info", "重置播放器");
		_playID = UniqueIDGenerator.Generate();
		_videoResult.setPlayID(this._playID);
		_playLogic.setPlayerCreateTime(new Date());
		_videoResult.playedCount = _playLogic.getPlayedCount();

		_videoResult.resetVideoResult();
		_previousData = null;
		_previousSendGeneralStatisticsTime = new Date();
	}
	
	/**
	 * Exceptions from any handler are logged and go no further.
	 */
	public synchronized void fireCusEvent(CusEvent e){
		try{
			String eventKey = e.getEventKey();
			if (eventKey == "_BeginLoadingEventKey"){
				SendGeneralStatistics(true, false, false);
				initLoadingDataSending();
			}
			else if (eventKey == "_LoadingSuccessEventKey") {
				initPlayingDataSendingTimer();
			}
			else if (eventKey == "_StateChangedEventKey") {
				SendGeneralStatistics(false, true, false);
				initPlayingDataSendingTimer();
			}
			else if (eventKey == "_EndEventKey") {
				endSendTimer();
			}
			else if (eventKey == "_UnvisibleEventKey") {
				invisibleEventTriggered();
			}
			else if (eventKey == "_RevisibleEventKey") {
				revisibleEventTriggered();
			}
			else if (eventKey == "_UpdateSfrEventKey"){
				afterUpdateConfig();
			}
			else if (eventKey == "_FirstUpdateSfrEventKey"){
				firstUpdateSfrEvent_Tick();
			}
		}
		catch(Exception ex){
			TrackerLog.e("Error", "fireCusEvent - Custom event exception!", ex);
		}
	}
	
	private void revisibleEventTriggered(){
		SendGeneralStatistics(false, true, false);
		initPlayingDataSendingTimer();
	}
	
	/**
	 * Sends a forced non-real-time and a forced real-time final record, each skipped if the play
	 * logic already reports ended, then stops the timer.
	 */
	private void endSendTimer(){
		SendGeneralStatistics(true, false, true);
		SendGeneralStatistics(true, true, true);
		
		if(_dataSendingTimer != null){
			_dataSendingTimer.cancel();
			_dataSendingTimer = null;
		}
		// Clearing the task makes a tick that is waiting for the lock skip.
		if(_dataSendingTimerTask != null){
			_dataSendingTimerTask.cancel();
			_dataSendingTimerTask = null;
		}
	}

	/**
	 * Like ending but with isEnd false; periodic sending resumes on the revisible event.
	 */
	private void invisibleEventTriggered(){
		SendGeneralStatistics(true, false, false);
		SendGeneralStatistics(false, true, false);
		
		if (_dataSendingTimer != null) {
			_dataSendingTimer.cancel();
			_dataSendingTimer = null;
		}
		if (_dataSendingTimerTask != null) {
			_dataSendingTimerTask.cancel();
			_dataSendingTimerTask = null;
		}
	}
	
	private void afterUpdateConfig(){
		try{
			// For example, a frequency of 10 gives 10000 ms. Only fixed-timer ticks apply it;
			// loading ticks read the config directly.
			_newConfigSendInterval = Config.getInstance().getSendFrequency() * 1000;
			if (_oldConfigSendInterval == _newConfigSendInterval)
				return;
			_isConstantIntervalNeedChanged = true;
		}
		catch (Exception e){
			TrackerLog.e("Error", "afterUpdateConfig - Get config info exception!", e);
		}
	}
	
	private void firstUpdateSfrEvent_Tick()
	{
		// The thread sets the count to 2 after flushing the queue, so later events skip this. The
		// flush runs outside this object's lock.
		if(UpdateConfigTimerLogic.getInstance().getUpdatedCount() == 1)
		{
			Thread sendThread = new Thread(new Runnable() {
				public void run(){
					SendQueue.getInstance().send();
					UpdateConfigTimerLogic.getInstance().setUpdatedCount(2);
				}
			});
			sendThread.start();
		}
	}	
}
