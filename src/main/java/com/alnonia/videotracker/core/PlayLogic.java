/*
 * Tracks one video play and fills a GeneralStatisticsVideoResult with what the player reports. The
 * constructor builds that result from ids, page, device, time zone, geography and played count,
 * then creates the event manager and a SendTimerLogic bound to this object. Player calls are
 * expected in order: beginLoading stamps the loading start, setMetaData attaches metadata that the
 * bitrate and duration getters need, and openSuccess marks the video ready and replays any state
 * already reported. While ready, each state change swaps VideoStateHandler objects. Loading,
 * visibility, state changes and the end are announced to listeners as CusEvent keys, and end takes
 * effect only once.
 */
package com.alnonia.videotracker.core;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.debug.TrackerLog;
import com.alnonia.videotracker.entity.ActionInfo;
import com.alnonia.videotracker.entity.MetaInfo;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.entity.VodMetaInfo;
import com.alnonia.videotracker.provider.IInfoProvider;
import com.alnonia.videotracker.provider.IShiftInfoProvider;
import com.alnonia.videotracker.provider.IVodInfoProvider;
import com.alnonia.videotracker.store.CookieStore;
import com.alnonia.videotracker.util.HashMapSerialize;

import java.util.Date;
import java.util.HashMap;

/**
 * 播放逻辑的控制
 */
@SuppressLint("UseSparseArrays")
public class PlayLogic implements IPlayLogic{
	
	/**
	 * Created in initGeneralStatistics during construction, so every method below can assume it
	 * exists.
	 */
	protected GeneralStatisticsVideoResult _videoResult = null;
    protected VideoInfo _videoInfo = null;
    /**
     * 0 means not yet computed; getPlayedCount fills it on first use and caches it.
     */
    protected int _playedCount = 0;
    /**
     * Last state handed to a handler; new states are compared with it to drop repeats.
     */
    protected String _oldVideoState = null;
    protected VideoStateHandler _currentHandler = null;
    protected String _playID = null;
    protected String _parentPlayID = null;
    protected String _vdProfileID = null;
    protected String _sdProfileID = null;
    /**
     * Cookie store namespace for played counts, built as vdProfileID + "--" + sdProfileID, e.g.
     * "a--b".
     */
    protected String _profileKey = null;
    protected MetaInfo _metaData = null;
    /**
     * Stays -1 until openSuccess runs or openFailed measures a positive loading time.
     */
    protected int _loadingTime = -1;
    protected IInfoProvider _infoProvider = null;
    /**
     * Latest state reported by the player, kept even before the video is ready so openSuccess can
     * apply it.
     */
    protected String _currentState = null;
    /**
     * True from openSuccess until end; state changes reach handlers only while it is true.
     */
    protected Boolean _isVideoReady = false;
    protected Boolean _isSuccessfullyEnd = false;
    protected Boolean _isEnd = false;
    protected String _playCmd = "vopl";
    private Boolean _isVideoInfoSet = false;
    private Context _context;
    /**
     * 1 visible, 0 hidden.
     */
    private int visibility = 1;
    private boolean isSkipSendData = false;
    private Date playerCreateTime = null;
    /**
     * Timed events still open, keyed by the id beginEvent returned; endEvent removes them.
     */
    private HashMap<Integer, ActionInfo> actionList = null;
    /**
     * Starts at 1 and only grows, so ids within one play are never reused.
     */
    private int eventId = 1;
    private EventListenerManager _playLogicEventListenerManager = null;
	private SendTimerLogic _sendLogic = null;
    
    public PlayLogic(String playID, String parentPlayID, String vdProfileID, String sdProfileID, VideoInfo videoInfo, IInfoProvider infoProvider, String playCmd, Context context) {
        _context = context;
        _playID = playID;
        _parentPlayID = parentPlayID;
        _vdProfileID = vdProfileID;
        _sdProfileID = sdProfileID;
        _profileKey = vdProfileID + "--" + sdProfileID;
        _isVideoReady = false;
        _videoInfo = videoInfo;
        _infoProvider = infoProvider;
        _oldVideoState = "initialized";
        // Starts with a handler for "initialized", matching _oldVideoState, so the first real
        // transition has a handler to end.
        _currentHandler = new InitialVideoStateHandler(this);
        _currentHandler.beginHandle("initialized");
        _playCmd = playCmd;
        actionList = new HashMap<Integer, ActionInfo>();
        playerCreateTime = new Date();
        TrackerLog.i("Info", playID + " is " + _playCmd);
        
        // Must follow the field assignments above: it reads the ids, _playCmd, _context, and the
        // _profileKey and _videoInfo that getPlayedCount uses.
        initGeneralStatistics();
        
        _playLogicEventListenerManager = new EventListenerManager();
        
        _sendLogic  = new SendTimerLogic(this);
    }
    
    /**
     * 视频信息的保存
     * @param videoInfo
     */
    public void setVideoInfo(VideoInfo videoInfo){
        // A replacement is accepted once and only if its VideoID equals the one held since
        // construction; every other case only logs an error.
        if (!_isVideoInfoSet) {
            if (videoInfo == null) {
                TrackerLog.e("Error", "[CPlayLogic.setVideoInfo] Parameter pVideoInfo should not be NULL");
            } else if (videoInfo.VideoID == null) {
                TrackerLog.e("Error", "[CPlayLogic.setVideoInfo] pVideoInfo->lpszVideoID should not be NULL.");
            } else if (_videoResult.vidInfo.VideoID == null) {
                TrackerLog.e("Error", "[CPlayLogic.SetVideoInfo] Original VideoID should not be NULL.");
            } else if (videoInfo.VideoID.equals(_videoResult.vidInfo.VideoID)) {
            	_videoResult.vidInfo = videoInfo;
                _isVideoInfoSet = true;
            } else {
                TrackerLog.e("Error", "[CPlayLogic.setVideoInfo] VideoID conflicts.");
            }
        } else {
            TrackerLog.e("Error", "[CPlayLogic.setVideoInfo] VideoInfo cannot be set more than once.");
        }
    }
    
    @Override
    public int getPlayedCount(){
        // The first call of each PlayLogic increments the stored count for this VideoID in the
        // profile's store and caches the result; later calls return the cache without touching the
        // store.
        if (_playedCount == 0) {
            HashMap<String, Integer> playedCountDict = null;
            String storedPlayedCounts = CookieStore.getInstance(_profileKey, _context).getValue("_GVD_TRACKER_PlayedCountKey");
            // With no stored map, a new one is started holding this video at 1.
            if (storedPlayedCounts == null) {
                playedCountDict = new HashMap<String, Integer>();
                playedCountDict.put(_videoInfo.VideoID, 1);
                _playedCount = 1;
                CookieStore.getInstance(_profileKey, _context).addOrSetValue("_GVD_TRACKER_PlayedCountKey", HashMapSerialize.Serialize(playedCountDict));
                return _playedCount;
            }
            
            playedCountDict = HashMapSerialize.Deserialize(storedPlayedCounts);
            
            if (playedCountDict.containsKey(_videoInfo.VideoID)) {
                // An existing entry is incremented and put back, e.g. stored 3 becomes 4.
                _playedCount = playedCountDict.get(_videoInfo.VideoID) + 1;
                playedCountDict.put(_videoInfo.VideoID, _playedCount);
            } else {
                int keyCount = playedCountDict.size();
                // The map holds at most 40 videos: when it is full, one random existing entry is
                // dropped before the new one is added, e.g. with 40 keys and a random value of 0.5
                // the index is 20 and the loop removes the 21st key in iteration order.
                if (keyCount >= 40) {
                    int delKeyIndex = (int) Math.floor(Math.random() * keyCount);
                    if (delKeyIndex == keyCount)
                    	delKeyIndex--;
                    for (String key : playedCountDict.keySet()) {
                        if (delKeyIndex <= 0) {
                        	// Breaking right after removing means the key set is not iterated
                        	// further after it changes.
                        	playedCountDict.remove(key);
                            break;
                        }

                        delKeyIndex--;
                    }
                }
                
                playedCountDict.put(_videoInfo.VideoID, 1);
                _playedCount = 1;
            }
            
            // Written back after every change so the next play of any video sees the updated map.
            CookieStore.getInstance(_profileKey, _context).addOrSetValue("_GVD_TRACKER_PlayedCountKey", HashMapSerialize.Serialize(playedCountDict));
            TrackerLog.i("Info PlayedCount", "PlayedCount:" + _playedCount);
            return _playedCount;
        } else {
            TrackerLog.i("Info PlayedCount", "PlayedCount:" + _playedCount);
            return _playedCount;
        }
    }


    /**
     * Returns the VOD provider's position for vopl and adpl, the converted time of day for sfpl,
     * and -1 when there is no provider or the command is anything else.
     */
    public double getVideoPosition() {
        if (_infoProvider != null){
            if (_playCmd == "vopl" || _playCmd == "adpl") {
                return ((IVodInfoProvider)_infoProvider).getPosition();
            } else if (_playCmd == "sfpl") {
                Date posDate = ((IShiftInfoProvider)_infoProvider).getPosition();
                // Seconds of the day with their fraction, e.g. 01:02:03.5 gives 3600 + 120 + 3.5 =
                // 3723.5, so that the clip views can count steps under a second.
                return posDate.getHours() * 3600 + posDate.getMinutes() * 60 + posDate.getSeconds()
                        + (posDate.getTime() % 1000) / 1000.0;
            }
        }
        return -1d;
    }

    public int getCurrentBitrate() {
        // Needs setMetaData first; the provider's live bitrate is used only when the metadata
        // marks the bitrate as changeable.
        if (_metaData.getIsBitrateChangeable() && _infoProvider != null) {
            return (int) _infoProvider.getBitrate();
        } else {
            return _metaData.getBitrateKbps();
        }
    }

    public double getTotalTime(){
        // Only vopl and adpl have a duration, and the cast expects setMetaData to have supplied a
        // VodMetaInfo for them.
        if (_playCmd == "vopl" || _playCmd == "adpl") {
            return ((VodMetaInfo) _metaData).videoDuration;
        } else
            return -1;
    }

    public Date getVideoDate(){
        if (_playCmd == "sfpl") {
        	Date posDate = ((IShiftInfoProvider)_infoProvider).getPosition();
            // Date.getYear already counts from 1900, as this constructor expects, so the result is
            // the position's calendar day at midnight.
            return new Date(posDate.getYear(), posDate.getMonth(), posDate.getDate());
        } else
            return null;
    }
    
    
    /**
     * 开始加载
     */
    public void beginLoading() {
    	// If the view is hidden during loading, setVisibility adds the time since this stamp to
    	// loadingTime.
    	_videoResult.loadingBeginTime = new Date();
    	TrackerLog.i("Info", "beginLoading准备初始化数据发送");
    	_playLogicEventListenerManager.notifies(new CusEvent(this, "_BeginLoadingEventKey"));
    }
    
    /**
     * 设置原信息
     * @param metaInfo
     */
    public void setMetaData(MetaInfo metaInfo){
        _metaData = metaInfo;
        _videoResult.setMetaData(_metaData);
        // Clip views are created for vopl and sfpl but not for adpl.
        if (_playCmd == "vopl" || _playCmd == "sfpl"){
        	_videoResult.createClipViews();
        }
    }
    
    /**
     * 设置url
     * @param url
     */
    public void setPageUrl(String url) {
    	_videoResult.hostingPageUrl = url;
    }
    
    /**
     * 设置标题
     * @param title
     */
    public void setPageTitle(String title){
    	_videoResult.hostingPageTitle = title;
    }
    
    /**
     * 打开成功
     */
    public void openSuccess() {
        if (!_isVideoReady) {
            // Set before the state replay below so that OnCurrentStateChanged passes the state on
            // to HandleVideoStateChanged.
            _isVideoReady = true;
            
            _loadingTime = getVideoResult().getLoadingTime();
            // 0 marks success; setVisibility treats -1 as loading still under way.
            _videoResult.isPlayFailed = 0;
            _videoResult.loadingTime = _loadingTime;

            
            TrackerLog.i("Info", "opensuccess init timer");
            
            //初始化timer
            _playLogicEventListenerManager.notifies(new CusEvent(this, "_LoadingSuccessEventKey"));

            // A state reported while loading was only stored; it is applied now.
            if (_currentState != null && _currentState != "") {
            	OnCurrentStateChanged(_currentState);
                TrackerLog.i("Info", "openSuccess into state:" + _currentState);
            }
            
            
        } else {
        	TrackerLog.i("Info", "openSuccess function should not be executed more than once.");
        }
    }

    public void openFailed(){
        int loadingTime = getVideoResult().getLoadingTime();
        // Only a positive measurement replaces the stored loading time, so a result of 0 leaves
        // _loadingTime at -1.
        if (loadingTime > 0) {
            _loadingTime = loadingTime;
            _videoResult.loadingTime = _loadingTime;
        }
        _videoResult.isPlayFailed = 1;

        // A failed open always ends the play as unsuccessful.
        end(false);
    }

    public Boolean traceEvent(String actionName, String category, String label, int value){
        if (actionName == null) {
            TrackerLog.e("Error", "[CPlayLogic.traceEvent] Parameter actionName should not be NULL");
            return false;
        } else if (category == null) {
            TrackerLog.e("Error", "[CPlayLogic.traceEvent] Parameter category should not be NULL");
            return false;
        } else if (label == null) {
            TrackerLog.e("Error", "[CPlayLogic.traceEvent] Parameter label should not be NULL");
            return false;
        } else if (actionName.length() <= 32 && category.length() <= 32 && label.length() <= 32) {

        	_videoResult.addUserAction(actionName, category, label, value);
            return true;
        }

        return false;
    }
    
    /**
     * 开始一个计时事件，返回事件编号，失败时返回-1
     */
    public int beginEvent(String actionName, String category, String label, int value){
        if (actionName == null) {
            TrackerLog.e("Error", "[CPlayLogic.beginEvent] Parameter actionName should not be NULL");
            return -1;
        } else if (category == null) {
            TrackerLog.e("Error", "[CPlayLogic.beginEvent] Parameter category should not be NULL");
            return -1;
        } else if (label == null) {
            TrackerLog.e("Error", "[CPlayLogic.beginEvent] Parameter label should not be NULL");
            return -1;
        } else if (actionName.length() <= 32 && category.length() <= 32 && label.length() <= 32) {
        	ActionInfo action = new ActionInfo(actionName, category, label, value);
        	// The start time stored here is what endEvent subtracts to get the duration.
        	action.setDate(new Date());
            actionList.put(eventId, action);
            _videoResult.beginAction(eventId, action);
            // Returns the current id and then increments it, so the first call returns 1 and the
            // next 2.
            return eventId++;
        }
        return -1;
    }

    public boolean endEvent(int eventId){
    	ActionInfo action;
        if ((action = actionList.get(eventId)) != null) {
            // Duration in milliseconds, e.g. begun at 10,000 and ended at 12,500 gives 2,500; an
            // unknown or already ended id returns false instead.
            long duration = new Date().getTime() - action.getDate().getTime();
            _videoResult.addUserAction(action, duration);
            actionList.remove(eventId);
            _videoResult.endAction(eventId);
            return true;
        } else {
            return false;
        }
    }

    public Boolean notifyAdvEnd(String advPlayID, Boolean isSuccessful){
        // Marks the owned ad as finished or not; false when this play owns no ad of that id.
        AdvStatusInfo advStatus = _videoResult.getAdvStatusInfo(advPlayID);
        if (advStatus == null)
            return false;
        advStatus.isFinished = isSuccessful;
        return true;
    }

    public Boolean onError(String errorName){
        if (errorName == null) {
            TrackerLog.e("Error", "[CPlayLogic.onError] Parameter errorName should not be NULL");
            return false;
        } else if (errorName.length() > 32) {
            return false;
        }

        _videoResult.addError(errorName);
        return true;
    }

    public void addAdvertismentInfo(AdvStatusInfo advStatusInfo){
        _videoResult.ownedAdvs.add(advStatusInfo);
    }
    
    public void checkFramerate(){
        if (_infoProvider != null) {

            double currentFPS = _infoProvider.getFramesPerSecond();
            // Zero or negative readings are skipped, so both the sum and the check count include
            // only positive readings.
            if (currentFPS > 0) {
            	_videoResult.framerateTotal += currentFPS;
            	_videoResult.framerateCheckTimes++;
            }
        }
    }

    
    public void updateUserId(String id){
    	_videoResult.setUserID(id);
    }
    
    
    public void setVisibility(boolean isVisible){
        // Only a real change acts; a call that repeats the current visibility returns at once.
        if (isVisible) { 
            if (visibility == 1)
                return;
            visibility = 1;

            //如果之前可见时成功播放状态，则开启计时
            if (_oldVideoState == "playing") {
                getVideoResult().startPlayingTimer();
            }
            
            // Loading is still under way, so showing the view restarts the loading clock from now.
            if(_videoResult.isPlayFailed == -1){
            	 _videoResult.loadingBeginTime = new Date();
            }

            isSkipSendData = false;
            _playLogicEventListenerManager.notifies(new CusEvent(this, "_RevisibleEventKey"));

        } else {
            if (visibility == 0)
                return;
            visibility = 0;

            //停止播放计时
            getVideoResult().stopPlayingTimer();
            
            
            // Hiding during loading adds the elapsed time to loadingTime and clears the start,
            // e.g. 800 plus 1,200 ms since the stamp gives 2,000, so hidden time is not counted.
            if(_videoResult.isPlayFailed == -1){
            	Date now = new Date();
		        int loadingTime = _videoResult.loadingTime + (int)(now.getTime() - _videoResult.loadingBeginTime.getTime());
		        _videoResult.loadingBeginTime = null;
		        _videoResult.loadingTime = loadingTime;
            }

            isSkipSendData = false;
            _playLogicEventListenerManager.notifies(new CusEvent(this, "_UnvisibleEventKey"));

        }
    }
    
    /**
     * 初始化需要通用的statistics
     */
    private void initGeneralStatistics(){
    	_videoResult = new GeneralStatisticsVideoResult(_playCmd);
    	VideoTracker tracker = VideoTracker.getInstance(_vdProfileID,_sdProfileID, _context);
        _videoResult.setCookieID(tracker.getCookieID());
        _videoResult.setVdProfileID(_vdProfileID);
        _videoResult.setSdProfileID(_sdProfileID);
        _videoResult.setPlayID(_playID);
        _videoResult.setParentPlayID(_parentPlayID);
        HostingPageInfoProvider hostingPageInfoProvider = new HostingPageInfoProvider(_context);
        // The provider's title is used only when the result has none, or it is empty or "-".
        if (_videoResult.hostingPageTitle == "" || _videoResult.hostingPageTitle == null || _videoResult.hostingPageTitle == "-") {
        	_videoResult.hostingPageTitle = hostingPageInfoProvider.getCurrentHostingPageTitle();
        }
        
        _videoResult.hostingPageOriginalUrl = hostingPageInfoProvider.getHostingPageURL();
        if (_videoResult.hostingPageUrl == "" || _videoResult.hostingPageUrl == null || _videoResult.hostingPageUrl == "-") {
        	_videoResult.hostingPageUrl = _videoResult.hostingPageOriginalUrl;
        }
        _videoResult.os = VideoTracker.getChipName();
        _videoResult.browser = VideoTracker.getMfrsName();
        _videoResult.platform = VideoTracker.getDeviceName();
        _videoResult.clientTimeZone = TimeZoneProvider.getTimeZone();
        // Can be "-" while the geography lookup is still pending.
        _videoResult.geography = GeographyProvider.getGeographyInfo(_context);
        
        TrackerLog.i("Info", "TimeZone is " + _videoResult.clientTimeZone);

        
        _videoResult.vidInfo = _videoInfo;
        _videoResult.playedCount = getPlayedCount(); 
    }
    
    public void end(Boolean isSuccessful) {
        // Later calls return here, so _EndEventKey is sent only once.
        if(_isEnd)
            return;

        _isSuccessfullyEnd = isSuccessful;
        // Clearing ready stops any later state change from reaching a handler.
        _isVideoReady = false;
        
        _playLogicEventListenerManager.notifies(new CusEvent(this, "_EndEventKey"));

        // Set only after notifying, so listeners still see getIsEnd as false while handling the
        // end event.
        _isEnd = true;
    }
    
    public void OnCurrentStateChanged(String state) {
        _currentState = state;
        // Before openSuccess, or after end, the state is only stored.
        if (getIsVideoReady()) {
            HandleVideoStateChanged(state);
        }
    }
    
    public String getCurrentState() {
    	return _currentState;
    }
    
    public String getOldVideoState(){
    	return _oldVideoState;
    }

    private void HandleVideoStateChanged(String state) {
        if (_oldVideoState == state){
            return;
        }
        
        // While hidden, the change is dropped and _oldVideoState is kept, so the next report after
        // the view reappears is compared with the state from before hiding.
        if (visibility == 0){
            return;
        }
        // Buffering right after seeking is dropped, and _oldVideoState stays seeking.
        if (_oldVideoState == "seeking" && state == "buffering"){
            return;
        }

        // Moving from initialized or preparing into buffering swaps handlers without sending
        // _StateChangedEventKey; every other transition sends it first.
        if ((_oldVideoState == "initialized" || _oldVideoState == "preparing") && state == "buffering") {
            VideoStateHandler newHandler = VideoStateHandler.getInstance(this, state);

            // The old handler is told which state comes next before the new one begins.
            _currentHandler.endHandle(state);
            _currentHandler = newHandler;
            _currentHandler.beginHandle(state);

            _oldVideoState = state;
        } else {
            _playLogicEventListenerManager.notifies(new CusEvent(this, "_StateChangedEventKey"));
            VideoStateHandler newHandler = VideoStateHandler.getInstance(this, state);

            _currentHandler.endHandle(state);
            _currentHandler = newHandler;
            _currentHandler.beginHandle(state);

            _oldVideoState = state;
        }
    }
    
    public Boolean getIsVideoReady() {
        return _isVideoReady;
    }
    
    public GeneralStatisticsVideoResult getVideoResult(){
    	return _videoResult;
    }
    
    public Date getPlayerCreateTime(){
    	return playerCreateTime;
    }
    
    public void setPlayerCreateTime(Date newValue){
    	playerCreateTime = newValue;
    }
    
    public int getVisibility(){
    	return visibility;
    }
    
    public boolean getIsEnd(){
    	return _isEnd;
    }
    
    public String getPlayCmd(){
    	return _playCmd;
    }
    
    public IInfoProvider getInfoProvider(){
    	return _infoProvider;
    }
    
    public boolean getIsSuccessfullyEnd(){
    	return _isSuccessfullyEnd;
    }
    
    public EventListenerManager getPlayLogicEventListenerManager(){
    	return _playLogicEventListenerManager;
    }
}
