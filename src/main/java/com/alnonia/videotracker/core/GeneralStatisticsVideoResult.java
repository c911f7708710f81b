/*
 * Holds the statistics for one video play: the play timer, stall spans, bitrate totals, user
 * actions, errors, owned ads and a per-segment ClipView array. The command passed to the
 * constructor sets the clip layout. "vopl" splits the metadata duration into 50, 100 or 200 clips,
 * "sfpl" keeps a growable window of 60-second clips starting at clipViewBegin, and "lvpl" has no
 * clips. For "vopl", setMetaData must come before createClipViews, and createClipViews must come
 * before any clip lookup. Stall figures are worked out by FluencyInfoProvider from the two
 * parallel stall lists, and the lock guards the map of open actions.
 */
package com.alnonia.videotracker.core;

import android.annotation.SuppressLint;

import com.alnonia.videotracker.debug.TrackerLog;
import com.alnonia.videotracker.entity.ActionInfo;
import com.alnonia.videotracker.entity.MetaInfo;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.entity.VodMetaInfo;
import com.alnonia.videotracker.tools.StopWatch;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("UseSparseArrays") public class GeneralStatisticsVideoResult
{

	/**
	 * Duration thresholds in seconds: under 300 gives 50 clips, under 600 gives 100, and anything
	 * longer gives 200.
	 */
	private final int _100classificationSeconds = 60 * 5;
	private final int _200classificationSeconds = 60 * 10;
	/**
	 * Clip length in seconds for "sfpl", so each shift clip covers one minute.
	 */
	private final int _shiftClipLength = 60;

	/**
	 * 点列长度
	 */
	private double _clipLength = -1;

	/**
	 * 视频的基本内容，由开发者提供
	 */
	private MetaInfo _metaData = null;

	/**
	 * 每一个ClipView仅用在点播统计当中
	 */
	private ClipView[] _clipViews = null;

	public Date clipViewDate = null;

	/**
	 * The begin clip view for SFPL.
	 */
	public int clipViewBegin = 0;
	
	/**
	 * 播放计时的开始时间
	 */
	private Date _playingTimerStartTime = null;
	/**
	 * Completed play time in milliseconds, added to by stopPlayingTimer and rounded to seconds by
	 * getPlayingTime.
	 */
	private double _playTime = 0;
	private Boolean _isPlayingTimerStarted = false;

	/**
	 * 卡顿时间段
	 */
	private ArrayList<Double> _stickTimeSpans = null;
	/**
	 * Holds one timestamp per call to AddStickTimeSpan, in the same order as _stickTimeSpans;
	 * AddToLastStickTime extends a span without adding a date.
	 */
	private ArrayList<Date> _stickTimeSpansDate = null;

	private String _cookieID = null;
	private String _playID = null;
	private String _parentPlayID = null;
	private String _vdProfileID = null;
	private String _sdProfileID = null;


	/*
	* key是码率(Kb/s),value是这个码率播放时间加总
	* */
	private HashMap<Integer, Double> _bitrates = null;
	private ArrayList<ActionInfo> _userAction = null;
	/**
	 * Actions still in progress, keyed by the caller's int; getUserActions measures them up to the
	 * moment it is called.
	 */
	private HashMap<Integer, ActionInfo> _actionList = null;
	/**
	 * Error text mapped to the number of times it was reported.
	 */
	private HashMap<String, Integer> _errors = null;


	
	/**
	 * 判定是否bounced，如果开始没播放成功，算bounce,反之则不是bounce.
	 * 当视频播放成功了，应该要设为false，否则一旦进入Error和Stop状态为无法统计出bounce的数据。
	 */
	public Boolean isBounce = false;

	public VideoInfo vidInfo = null;//视频资源信息。


	/**
	 * 加载时长
	 */
	public int loadingTime = 0;
	
	public int serialNumber = 1;

	/**
	 * 视频播放总时长，它就是从点击play到最后异常或者播完的时间，它不包括loading等待时间和暂停时间。 在StartPlayingEvent时开始计算，到异常或者播完
	 */
	public int totalPlayTime = 0;
	/*
	*-1：初始状态。
	* true：播放状态。
	* false:错误状态。
	* */
	public int isPlayFailed = -1;
	
	/**
	 * 视频播控为前贴片、中插或后贴时，广告播出中挂载视频页面 URL。（标准化后）
	 * 必须唯一，否则会造成多个广告同个宿主播放页同时播放，
	 * 会在播放叠加广告时 会误合并造成报出的数据丢失
	 */
	public String hostingPageUrl = null;

	/**
	 * Page url from the webview while ADL init.(no standard)
	*/
	public String hostingPageOriginalUrl = null;

	/**
	 * 用于统计正在播放的视频列表
	 */
	public int recentPlayingTime = 0;


    /**
     * 视频播控为前贴片、中插或后贴时，广告播出中挂载视频页面标题,无需处理
     */
    public String hostingPageTitle = null;

	/**
	 * 当前播放时的机器时区
	 */
	public int clientTimeZone = 0;

	/**
	 * 视频播控为前贴片、中插或后贴时，广告播出中挂载视频终端操作系统类型
	 */
	public String platform = null;

	/**
	 * 此视频目前的码率，从码率切换时间开始计时
	 */
	public double currentBitrateKbps = 0.0;
	
	/* 统计真实帧率
	 * Average = framerateTotal / framerateCheckTimes.
	 */
	public double framerateTotal = 0;
	public int framerateCheckTimes = 0;
	
	/**
	 * 视频播放时的地理位置，默认是"-"。
	 */
	public String geography = "-";
	
	/**
	 * 视频播放时的操作系统。
	 * OS==Android and platform==Handset: "Android"
	 * OS==Android and platform==Pad: "AndroidPad"
	 * OS==IOS and platform==Handset: "iOS"
	 * OS==IOS and platform==Pad: "iPad"
	 */
	public String os = null;
	
	/**
	 * 用户的浏览器及其版本，微信或者qq内置的浏览器，会增加特定后缀
	 * */
	public String browser = null;
	
	/**
	 * 在循环模式的状态下，用来存储videoPlayTime/videoDuration部分，并且由自定义组成。
	 * */
	public int playedCount = 1;

	private String _cmd = "vopl";

	public ArrayList<AdvStatusInfo> ownedAdvs = null;//广告队列
	
	/**
	 * 记录自启动计时时，下面_playingTimerStartTime之间的补偿时间差.
	 */
	private StopWatch _stopWatch=null;

	public GeneralStatisticsVideoResult(String cmd) {

		isPlayFailed = -1;
		serialNumber = 1;
		_stickTimeSpans = new ArrayList<Double>();
		_stickTimeSpansDate = new ArrayList<Date>();
		_isPlayingTimerStarted = false;
		_playingTimerStartTime = new Date();
		_playTime = 0;
		_bitrates = new HashMap<Integer, Double>();
		_userAction = new ArrayList<ActionInfo>();
		_actionList = new HashMap<Integer, ActionInfo>();
		_errors = new HashMap<String, Integer>();
		ownedAdvs = new ArrayList<AdvStatusInfo>();
		_cmd = cmd;
		// Only "sfpl" gets a fixed clip length here; for "vopl" it stays -1 until createClipViews
		// divides the duration.
		if (_cmd == "sfpl") {
			_clipLength = _shiftClipLength;
		}
		_stopWatch=new StopWatch();
	}
	
	/**
	 * 传入广告播放ID，返回状态信息
	 */
	public AdvStatusInfo getAdvStatusInfo(String advID) {

		if (ownedAdvs == null) return null;
		for (AdvStatusInfo s : ownedAdvs) {
			// The reference check lets a null advID match an ad whose ID is also null; other IDs
			// are compared by equals.
			if (s.advPlayID == advID || (s.advPlayID != null && s.advPlayID.equals(advID))) return s;
		}

		return null;

	}

	public ClipView GetClipViewByPosition(double position)
	{
		 //广播无点列！
		 if (_cmd == "lvpl"){
			 return null;	 
		}else if (_cmd == "vopl")
		{		
			// Example: a 120 s video has 50 clips of 2.4 s, so position 30 maps to index 12.
			int index = (int)Math.floor(position / _clipLength);
			if (index < 0 || index > _clipViews.length) return null;
			// A position right at the end, such as 120 for a 120 s video, gives index 50; within
			// 10 s of the duration it maps to the last clip.
			if (index == _clipViews.length) //allow tolorance
			{
				VodMetaInfo m = (VodMetaInfo)_metaData;
				double duration = m.videoDuration;
				if (duration == 0) return null;
				if (Math.abs(position - duration) < 10) 
				{ 
					index --; 
					return _clipViews[index]; 
				}else
				return null;
			}

			else return _clipViews[index];

		}else if (_cmd == "sfpl"){
			// Orginal Flag
			int orgIndex = (int)Math.floor(position /_clipLength);
			// ***** => Assume that the _clipLength cannot be 0. *****
			int newIndex = orgIndex - clipViewBegin;
			// For "sfpl" the index is taken relative to the window start clipViewBegin.
			if (newIndex >= 0 && newIndex < _clipViews.length)
			{
				return _clipViews[newIndex];
			}else if (newIndex < 0)
			{
				// A position before the window grows the array at the front. Example: begin 5 and
				// orgIndex 3 give newIndex -2, so the old entries move to slots 2..31 and begin
				// becomes 3. The new front slots get clips of their own minutes.
				int length = Math.abs(newIndex) + _clipViews.length;
				ClipView clipViews[] = new ClipView[length];
				int count = 0;
				for (int i = 0; i < Math.abs(newIndex); i++)
				{
					clipViews[i] = new ClipView(orgIndex + i);
				}
				for (int i = Math.abs(newIndex); i < length; i++)
				{
					// The guard stops the copy once every old clip has been moved.
					if ((count=i - Math.abs(newIndex)) < _clipViews.length)
						clipViews[i] = _clipViews[count];
				}
				_clipViews = clipViews;
				clipViewBegin = orgIndex;
				return _clipViews[0];
			}else if (orgIndex < 60*24)
			{
				int oldClipLength = _clipViews.length;
				ClipView clipViews[] = new ClipView[newIndex + 30];
				for (int i =0; i < clipViews.length; i++)
				{
					clipViews[i] = (i < oldClipLength) ? _clipViews[i] : new ClipView(clipViewBegin + i);
				}
				_clipViews = clipViews;
				return _clipViews[newIndex];
			}else
				//orgIndex >= 60*24 
				return null;
					
		}else{
		    return null;
		}

	}

	public ClipView GetClipViewByIndex(int index)
	{
		// Returns null for any index outside the array, or before createClipViews has built it.
		if (_clipViews != null && index >= 0 && index < _clipViews.length)
			return _clipViews[index];
		return null;

	}

	public String getCmd()
	{
		return _cmd;
	}

	public String getPlayID()
	{
		return _playID;
	}
	public void setPlayID(String value)
	{
		_playID = value;
	}

	public String getParentPlayID()
	{
		return _parentPlayID;
	}
	public void setParentPlayID(String value)
	{
		_parentPlayID = value;
	}

	public String getCookieID()
	{
		return _cookieID;
	}
	public void setCookieID(String value)
	{
		_cookieID = value;
	}

	public String getVdProfileID()
	{
		return _vdProfileID;
	}
	public void setVdProfileID(String value)
	{
		_vdProfileID = value;
	}

	public String getSdProfileID()
	{
		return _sdProfileID;
	}
	public void setSdProfileID(String value)
	{
		_sdProfileID = value;
	}

	/**
	 * 点列长度
	 * @return
	 */
	public double getClipLength()
	{
		return _clipLength;
	}

	public MetaInfo getMetaData()
	{
		return _metaData;
	}

	public void setMetaData(MetaInfo value)
	{
		_metaData = value;
	}

	/*
	* 增加一个码率统计的数值
	* */
	public void addBitrateKbps(int bitrateKbps,double duration){

		// Play duration is summed per bitrate key, so switching back to a bitrate adds to its
		// earlier total.
		if(_bitrates.containsKey(bitrateKbps)){
			_bitrates.put(bitrateKbps, _bitrates.get(bitrateKbps)+ duration);
		}else{
			_bitrates.put(bitrateKbps, duration);
		}

	}

	/*
	* 返回所有码率数值
	* */
	public HashMap<Integer, Double> getAllBitrates(){
		return  _bitrates;
	}

	private Object lock = new Object();
	/**
	 * The ActionInfo is kept open until endAction, and its start date is what getUserActions
	 * measures from.
	 */
	public void beginAction(int key, ActionInfo value) {
		synchronized (lock) {
			_actionList.put(key, value);
		}
	}

	public void endAction(int key){
		synchronized (lock) {
			_actionList.remove(key);
		}
	}

	public void addUserAction(ActionInfo ai, long duration)
	{
		addUserAction(ai.getActionName(),ai.getCategory(),ai.getLabel(),ai.getValue(), duration);
	}

	public void addUserAction(String action, String category, String label, int value, long duration)
	{
		ActionInfo newOne = new ActionInfo(action, category, label, value, duration);

		for (int i = 0; i < _userAction.size(); i++)
		{
			// An entry equal to the new action is replaced by the new object, which carries
			// times+1 and the summed duration and moves to the end of the list.
			if (_userAction.get(i).equals(newOne))
			{
				newOne.setTimes(_userAction.get(i).getTimes() + 1);
				newOne.setDuration(_userAction.get(i).getDuration() + duration);
				_userAction.remove(i);
				_userAction.add(newOne);
				return;
			}
		}
		_userAction.add(newOne);
	}

	public void addUserAction(String action, String category, String label, int value)
	{
		ActionInfo newOne = new ActionInfo(action, category, label, value);
		for (int i = 0; i < _userAction.size(); i++)
		{
			if (_userAction.get(i).equals(newOne))
			{
				newOne.setTimes(_userAction.get(i).getTimes() + 1);
				_userAction.remove(i);
				_userAction.add(newOne);
				return;
			}
		}
		_userAction.add(newOne);
	}

	public ArrayList<ActionInfo> getUserActions()
	{
		// The open actions are merged into this copy, so _userAction itself does not change. Each
		// open ActionInfo has its duration and times overwritten on every call.
		ArrayList<ActionInfo> actionList =new ArrayList<ActionInfo>(_userAction);

		synchronized (lock) {
			Iterator<Map.Entry<Integer, ActionInfo>> iterator =_actionList.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer,ActionInfo> entry = iterator.next();
				ActionInfo ai =entry.getValue();
				Date endDate = new Date();
				// Elapsed milliseconds from the action's start date to now.
				long duration = endDate.getTime() - ai.getDate().getTime();
				ai.setDuration(duration);

				boolean isCombine = false;
				for (int i = 0; i < actionList.size(); i++)
				{
					if (actionList.get(i).equals(ai))
					{
						ai.setTimes(actionList.get(i).getTimes() + 1);
						ai.setDuration(actionList.get(i).getDuration() + duration);
						actionList.remove(i);
						actionList.add(ai);
						isCombine = true;
						break;
					}
				}
				//无法合并到用户行为列表里面，新加一条。
				if (!isCombine)
				{
					actionList.add(ai);
				}
			}
		}
		return actionList;
	}

	public void addError(String error)
	{
		if (_errors.containsKey(error))
		{
			_errors.put(error, _errors.get(error) + 1);
		}
		else
			_errors.put(error, 1);
	}

	public HashMap<String, Integer> getErrors()
	{
		return _errors;
	}

	public void AddStickTimeSpan(double value)
	{
		// The span and its timestamp are appended together so the two lists stay index-aligned.
		_stickTimeSpans.add(value);
		_stickTimeSpansDate.add(new Date());		
	}

	public void AddToLastStickTime(double value)
	{
		// Does nothing when no stall has been recorded yet.
		if (_stickTimeSpans != null && _stickTimeSpans.size() > 0)
		{
			int lastIndex = _stickTimeSpans.size() - 1;
			double newValue = _stickTimeSpans.get(lastIndex) + value;
			_stickTimeSpans.set(lastIndex, newValue);
		}
	}

	public ArrayList<Double> getStickTimeSpans()
	{
		return _stickTimeSpans;
	}

	public int getStickTimes()
	{
		return FluencyInfoProvider.getStickTimes(_stickTimeSpans);
	}
	
	public int getRecentStickTimes(int minutes)
	{
		return FluencyInfoProvider.getRecentStickTimes(_stickTimeSpansDate,minutes);
	}
	
	public int getRecentMinuteStickTimes(int minutes)
	{
		return FluencyInfoProvider.getRecentMinuteStickTimes(_stickTimeSpansDate,minutes);
	}
	
	public int getRecentStickDuration(int recentStickTimes)
	{
		// Rounded up to whole units, so a total of 2.1 becomes 3.
		return (int)Math.ceil(FluencyInfoProvider.getRecentTotalStickDuration(_stickTimeSpans,recentStickTimes));
	}

	public int getTotalStickDuration()
	{
		return (int)Math.ceil(FluencyInfoProvider.getTotalStickDuration(_stickTimeSpans));
	}

	public int getFluency()
	{
		return FluencyInfoProvider.getFluency(_stickTimeSpans, getPlayingTime());
	}
	
	public int getRecentFluency(int recentminute){
		// This call prunes old dates from _stickTimeSpansDate in place, so later calls can count
		// only the dates that remain.
		int stickTimes=getRecentStickTimes(recentminute);
		int totalcount=getPlayingTime();
		// The window is the smaller of the requested minutes in seconds and the seconds played so
		// far. Example: 5 minutes after 200 s of play gives 200.
		double dealcount=(recentminute*60<totalcount?recentminute*60:totalcount);
		return FluencyInfoProvider.getRecentFluency(_stickTimeSpans, stickTimes, dealcount);
	}

	public ClipView[] getClipViews()
	{
		return _clipViews;
	}
	
	private String _userID = null;

	public void setUserID(String uid){
		_userID = uid;
	}

	public String getUserID(){
		return _userID;
	}
	
	public void createClipViews()
	{
			if (_cmd == "lvpl") return;
			if (_cmd == "vopl")
			{
				if (_metaData == null) {
					TrackerLog.e("Error", "_metaData should not be NULL");
					return; }
				double duration = ((VodMetaInfo)_metaData).videoDuration;

				//已重设
				if (_clipViews != null) return;
				// A minimum duration of 0.1 s keeps the clip length above zero.
				if (duration < 0.1) duration = 0.1;
				int num = 50;

				if (duration < _100classificationSeconds) { num = 50; } //50 Clips;
				else if (duration < _200classificationSeconds) { num = 100; }//100 Clips
				else num = 200; // Clips;

				// Example: a 400 s video takes the 100-clip branch and gets clips of 4 s.
				_clipLength = duration / num;
				ClipView[] clipViews = new ClipView[num];
				for (int i = 0; i < num; i++) { clipViews[i] = new ClipView(i); }
				_clipViews = clipViews;
			} 
			else if(_cmd == "sfpl")
			{
				int num = 30;
				ClipView[] clipViews = new ClipView[num];
				// Shift clips are numbered by their minute of the day, from clipViewBegin.
				for (int i = 0; i < num; i++) { clipViews[i] = new ClipView(clipViewBegin + i); }
				_clipViews = clipViews;
			}

	}

	public void startPlayingTimer()
	{
		//计时器正在启动中，返回
		if (_isPlayingTimerStarted) return;

		// The wall-clock start and the stopwatch restart together, so the two can be checked
		// against each other when the timer stops.
		_isPlayingTimerStarted = true;
		_playingTimerStartTime = new Date();
		_stopWatch.resetWatch();
		_stopWatch.startWatch();
		
		TrackerLog.i("Info", "开始播放计时");
	}

	public void stopPlayingTimer()
	{
		//计时器停止中，返回
		if (!_isPlayingTimerStarted) return;

		Date end=new Date();

		_stopWatch.pauseWatch();
		
		//临时计算的播放时长
		double tmpTimespan = end.getTime() - _playingTimerStartTime.getTime();
		
        //判断系统时间差是否合理，误差大于100%时以计时器为准
		if ( (tmpTimespan < 0) || ( Math.abs(tmpTimespan-_stopWatch.getTimeCount())/(_stopWatch.getTimeCount()) >1 ) ) 
			tmpTimespan = _stopWatch.getTimeCount();

		_playTime += tmpTimespan;
		_isPlayingTimerStarted = false;
		
		TrackerLog.i("Info", "结束播放计时");

	}

	public int getPlayingTime()
	{
		 //计时器没有停止状态下，播放的时长由原来的播放时长 + （现在时间 - 播放开始时间）。
		 if (!_isPlayingTimerStarted)
		 {
			 TrackerLog.i("Info", "获取播放时长，目前状态不是Playing");
			 
			 // When stopped, only the accumulated milliseconds count, rounded to whole seconds.
			 return (int)Math.round(_playTime/1000);
		 }
		TrackerLog.i("Info", "获取播放时长，目前状态：Playing");
		Date end = new Date();
	    double tmpTimespan = end.getTime() - _playingTimerStartTime.getTime();
	    double tmpPlayTimePeriod=_stopWatch.getTimeCount();
		//判断系统时间差是否合理，误差大于100%时以计时器为准
		if ( (tmpTimespan < 0) || ( Math.abs(tmpTimespan-tmpPlayTimePeriod)/(tmpPlayTimePeriod) >1 ) ) 
			tmpTimespan = tmpPlayTimePeriod;
		        
		double currentPlayTime = _playTime + tmpTimespan;
		return (int)Math.round(currentPlayTime/1000);
	}

	public Date loadingBeginTime = null;
	public int getLoadingTime()
	{
		// While the state is still -1 and loading has begun, the time elapsed since
		// loadingBeginTime is added on top of the stored loadingTime.
		if (isPlayFailed == -1)
		{
			if(loadingBeginTime != null)
			{
				Date now = new Date();
				long realLoadTime = now.getTime() - loadingBeginTime.getTime();
				return loadingTime + (int)realLoadTime;
			}
			return loadingTime;
		}
		return loadingTime;
	}

	public int getIsAdvBounced()
	{
		int length = ownedAdvs.size();
		for (int i = 0; i < length; i++)
		{
			// Returns 1 as soon as any owned ad has not finished.
			if (!ownedAdvs.get(i).isFinished) return 1;
		}
		return 0;
	}

	public String getBouncedAdvID()
	{
		int length = ownedAdvs.size();
		for (int i = 0; i < length; i++)
		{
			if (!ownedAdvs.get(i).isFinished) return ownedAdvs.get(i).videoInfo.VideoID;
		}
		// Returns "-" when there are no owned ads or all of them have finished.
		return "-";
	}

	public double getAverageFramerate()
	{
		// With no samples the average is reported as 0.
		if (framerateCheckTimes <= 0) return 0;
		return framerateTotal / framerateCheckTimes;
	}
	
	public String getEditorListString()
	{
		// vidInfo is null. return editor string with '-'.
		// e.g. -~-~-~-~-~-~-~-~-~-~
		if (vidInfo == null)
			return "-~-~-~-~-~-~-~-~-~-~";

		// Ten extension properties, each followed by "~", with null or empty values written as
		// "-".
		String editors = standardString(vidInfo.extendProperty1) + "~" +
		                 standardString(vidInfo.extendProperty2) + "~" +
		                 standardString(vidInfo.extendProperty3) + "~" +
		                 standardString(vidInfo.extendProperty4) + "~" +
		                 standardString(vidInfo.extendProperty5) + "~" +
                         standardString(vidInfo.extendProperty6) + "~" +
		                 standardString(vidInfo.extendProperty7) + "~" +
		                 standardString(vidInfo.extendProperty8) + "~" +
		                 standardString(vidInfo.extendProperty9) + "~" +
		                 standardString(vidInfo.extendProperty10) + "~";

		return editors;
	}

	private String standardString(String src)
	{
		if (src == null || src.isEmpty()) return "-";
		return src;
	}
	
	 public void resetVideoResult(){

		serialNumber=1;
		
		// The stall spans and the open actions are cleared under the lock. The other collections
		// are cleared without it.
		synchronized (lock) {
			_stickTimeSpans.clear();
			_actionList.clear();			
		}
		_stickTimeSpansDate.clear();	
		_userAction.clear();
		_errors.clear();
		loadingTime = 0;
		_bitrates.clear();
		framerateTotal = 0;
		framerateCheckTimes = 0;
		ownedAdvs.clear();
		
		// A running timer is stopped, zeroed and restarted, so timing resumes from now without
		// keeping earlier play time.
		if (_isPlayingTimerStarted){
			stopPlayingTimer();
			_playTime=0.0;
			startPlayingTimer();
		}else
			_playTime=0.0;

		// Clips are rebuilt only if they existed, and nulling first gets past the early return in
		// createClipViews; "sfpl" rebuilds from the current clipViewBegin.
		if(_clipViews !=null){
			 _clipViews=null;
			 createClipViews();	    
		}
		
	}
}
