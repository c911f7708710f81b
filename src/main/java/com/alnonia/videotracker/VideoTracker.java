package com.alnonia.videotracker;

import android.content.Context;

import com.alnonia.videotracker.core.Config;
import com.alnonia.videotracker.debug.TrackerLog;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.play.LivePlay;
import com.alnonia.videotracker.play.Play;
import com.alnonia.videotracker.play.ShiftPlay;
import com.alnonia.videotracker.play.VodPlay;
import com.alnonia.videotracker.provider.ILiveInfoProvider;
import com.alnonia.videotracker.provider.IShiftInfoProvider;
import com.alnonia.videotracker.provider.IVodInfoProvider;
import com.alnonia.videotracker.store.CookieStore;
import com.alnonia.videotracker.util.HardwareHelper;
import com.alnonia.videotracker.util.SDKErrorReporter;
import com.alnonia.videotracker.util.SendQueue;
import com.alnonia.videotracker.util.UniqueIDGenerator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One instance per vdProfileID/sdProfileID pair, created on first request and cached in a static
 * map. The map is never cleared, so instances live for the life of the process.
 */
public class VideoTracker {

	/**
	 * Keyed by vdProfileID + "--" + sdProfileID, e.g. "A" and "B" give "A--B". A null id joins as
	 * "null".
	 */
	private static HashMap<String, VideoTracker> _profiles = new HashMap<String, VideoTracker>();
	private String _vdProfileID = null;
	private String _sdProfileID = null;
	private String _profileKey = "";
	private String _cookieID = null;
	private HashMap<String, Play> _plays = null;
	private static String _device = "Android";
	private static String _mfrs = "-";
	private static String _chip = "-";

	/**
	 * Static, so every constructor call overwrites it and all trackers use the context of the most
	 * recently created one.
	 */
	private static Context _context = null;
	private String _userID = null;
	
	/*
	 * log listener for sending request
	 */
	public static OnLogPost onLogPost = null;

	/**
	 * Constructor
	 * @param context context used by the plays and stores
	 */
	private VideoTracker(Context context) {
		_plays = new HashMap<String, Play>();
		_context = context;
	}

	/**
	 * Get the VideoTracker instance for the given profile ids
	 * @param vdProfileID profile id for VideoDNA configuration
	 * @param sdProfileID profile id for server to use
	 * @param context   context can get from Activity,Fragment and so on 
	 * @return
	 */
	public static VideoTracker getInstance(String vdProfileID, String sdProfileID, Context context)
	{
		// The same id pair always maps to the same key, so later calls return the cached tracker
		// and ignore the context they pass.
		String profileKey = vdProfileID + "--" + sdProfileID;

		try {
			if (!_profiles.containsKey(profileKey))
			{

				VideoTracker videoTracker = new VideoTracker(context);
				videoTracker._vdProfileID = vdProfileID;
				videoTracker._sdProfileID = sdProfileID;
				videoTracker._profileKey = profileKey;
				// Both initializers run only once per key, before the instance is stored. They
				// catch their own exceptions, so the tracker is stored even if they fail.
				videoTracker.initializeSendQueue();
				videoTracker.initializeSDKError();

				_profiles.put(profileKey, videoTracker);
			}

			return _profiles.get(profileKey);
		} catch (Exception e) {
			SDKErrorReporter.getInstance().Report(e.getMessage());
			// Callers must handle null here. Nothing is stored when an exception escapes.
			return null;
		}
	}
	
	/**
	 * change the config source from which libary can retrive the currently configuration
	 * @param sourceUrl config url
	 */
	public static void setConfigSource(String sourceUrl)
	{
		try {
			Config.getInstance().setConfigSource(sourceUrl);
		} catch (Exception e) {
			SDKErrorReporter.getInstance().Report(e.getMessage());
		}
	}
	
	/**
	 * set the backup config source
	 * @param backupUrl
	 */
	public static void setBackupConfigSource(String backupUrl)
	{
		try {
			Config.getInstance().setBackupConfigSource(backupUrl);
		} catch (Exception e) {
			SDKErrorReporter.getInstance().Report(e.getMessage());
		}
	}
	
	/**
	 * does nothing
	 * @param value
	 */
	public static void setVDTimeout(int value){
	}
	
	/**
	 * does nothing
	 * @param value
	 */
	public static void setSDTimeout(int value){
	}

	/**
	 * update the userID and pass it on to all existing plays
	 * @param userId
	 */
	public void setUserId(String userId) {
		try {
			_userID = userId;
			// Null entries are possible because addPlay stores null plays, so they are skipped.
			Iterator<Map.Entry<String, Play>> iter = _plays.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Play> entry = iter.next();
				Play player = entry.getValue();
				if (null != player) {
					player.updateUserId(userId);
				}
			}
		} catch (Exception e) {
			SDKErrorReporter.getInstance().Report(e.getMessage());
		}
	}
	
	/**
	 * create LivePlay which is not activity
	 * @param videoInfo
	 * @param infoProvider
	 * @return
	 */
	public LivePlay newLivePlay(VideoInfo videoInfo, ILiveInfoProvider infoProvider)
	{
		// Without a VideoID no play is created or registered.
		if(videoInfo == null || videoInfo.VideoID == null)
		{
			return null;
		}
		try {
			// A fresh id per play serves as its key in _plays and for notifyPlayEnd.
			String playID = UniqueIDGenerator.Generate();
			LivePlay play = new LivePlay(playID, _vdProfileID, _sdProfileID,
					videoInfo, infoProvider,_context);
			addPlay(playID, play);
			return play;
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
			return null;
		}
	}
	
	/**
	 * create VodPlay which is not activity
	 * @param videoInfo
	 * @param infoProvider
	 * @return
	 */
	public VodPlay newVodPlay(VideoInfo videoInfo, IVodInfoProvider infoProvider)
	{
		if(videoInfo == null || videoInfo.VideoID == null)
		{
			return null;
		}
		try {
			String playID = UniqueIDGenerator.Generate();
			VodPlay play = new VodPlay(playID, _vdProfileID, _sdProfileID,
					videoInfo, infoProvider,_context);
			addPlay(playID, play);
			return play;
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
			return null;
		}
	}
	
	/**
	 * create ShiftPlay which is not activity
	 * @param videoInfo
	 * @param infoProvider
	 * @return
	 */
	public ShiftPlay newShiftPlay(VideoInfo videoInfo, IShiftInfoProvider infoProvider)
	{
		if(videoInfo == null || videoInfo.VideoID == null)
		{
			return null;
		}
		// Unlike the live and vod variants, there is no try/catch here, so an exception from the
		// ShiftPlay constructor reaches the caller.
		String playID = UniqueIDGenerator.Generate();
		ShiftPlay play = new ShiftPlay(playID, _vdProfileID, _sdProfileID,
				videoInfo, infoProvider,_context);
		addPlay(playID, play);
		return play;
	}
	
	/**
	 * add a play according to the unique play id
	 * @param playID
	 * @param play
	 */
	public void addPlay(String playID, Play play) {
		try {
			// A play with an existing id is replaced. A null play is still stored.
			_plays.put(playID, play);
			if (null != play) {
				// New plays receive the user id set so far, which is null until setUserId is
				// called.
				play.updateUserId(_userID);
			}
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}
	}

	/**
	 * when a play ends, notify its parent play and remove it
	 * @param playID
	 * @param parentPlayID
	 * @param isSuccessful
	 */
	public void notifyPlayEnd(String playID, String parentPlayID, Boolean isSuccessful) {
		try {
			// The parent is notified while the child is still registered. A null or unknown parent
			// id is skipped.
			if (parentPlayID != null && _plays.get(parentPlayID) != null) {
				_plays.get(parentPlayID).notifyChildPlayEnd(playID, isSuccessful);
			}
			// Removing an id that is not registered does nothing.
			_plays.remove(playID);
		} catch (Exception e) {
			SDKErrorReporter.getInstance().Report(e.getMessage());
		}
	}

	/**
	 * get the cookie id, read from the cookie store or generated from the device id
	 * @return
	 */
	public String getCookieID() {
		if (_cookieID != null && _cookieID != "") {
			return _cookieID;
		}
		try {
			// The stored value wins. A device id is generated and persisted only when nothing is
			// stored yet, so it survives restarts.
			String storedCookieID = getCookieId();
			if (storedCookieID == null) {
				_cookieID = HardwareHelper.getDeviceId(_context);
				setCookieId(_cookieID);
				return _cookieID;
			}
			_cookieID = storedCookieID;
			return _cookieID;
		} catch (Exception e) {
			// Failures are only logged, and whatever was cached before is returned, possibly null.
			TrackerLog.e("Info", "GetCookie" + e.getLocalizedMessage());
		}
		return _cookieID;
	}

	private String getCookieId() {
		// Store name and key are fixed, so every tracker, whatever its profile, reads and writes
		// the same cookie id.
		return CookieStore.getInstance("com.alnonia", _context).getValue("TRACKER_CookieIDKey");
	}

	private void setCookieId(String cookieId) {
		CookieStore.getInstance("com.alnonia", _context).addOrSetValue("TRACKER_CookieIDKey", cookieId);
	}

	/**
	 * get vdProfileID which is passed in when create VideoTracker instance  
	 * @return
	 */
	public String getVdProfileID() {
		return _vdProfileID;
	}

	/**
	 * get sdProfileID which is passed in when create VideoTracker instance 
	 * @return
	 */
	public String getSdProfileID() {
		return _sdProfileID;
	}

	/**
	 * get profile key which is composed by vdProfileId and sdProfileId which are passed in when create VideoTracker instance
	 * @return
	 */
	public String getProfileKey() {
		return _profileKey;
	}

	/**
	 * set device which set meaning, you can set iPhone,iPad,Android,Tablet and so on
	 * @param device
	 */
	public static void setDevice(String device) {
		// Device, manufacturer and chip are static and shared by all trackers. Defaults are
		// "Android", "-" and "-".
		_device = device;
	}

	/**
	 * get device which you have been set previously
	 * @return
	 */
	public static String getDeviceName() {
		return _device;
	}

	/**
	 * set manufactors name
	 * @param mfrsName
	 */
	public static void setMfrs(String mfrsName)
	{
		_mfrs = mfrsName;
	}
	
	/**
	 * get manufactors name which you have been set previously
	 * @return
	 */
	public static String getMfrsName()
	{
		return _mfrs;
	}
	
	/**
	 * set bit of chip
	 * @param chip
	 */
	public static void setChip(String chip)
	{
		_chip = chip;
	}
	
	/**
	 * get bit of chip which you have been set previously
	 * @return
	 */
	public static String getChipName()
	{
		return _chip;
	}
	
	/**
	 * set log listener
	 * @param _onLogPost
	 */
	public static void setLogListener(OnLogPost _onLogPost)
	{
		// Static and shared by all trackers. A new call replaces the previous listener, and null
		// clears it.
		onLogPost = _onLogPost;
	}
	
	/**
	 * initialize SendQueue to sending
	 */
	private void initializeSendQueue() {
		try {
			SendQueue.getInstance().initialize(_vdProfileID, _sdProfileID, _context);
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}
	}
    
	/**
	 * initialize SDKErrorReporter of runtime in SDK
	 */
	private void initializeSDKError() {
		try {
			SDKErrorReporter.getInstance().initialize(_vdProfileID, _sdProfileID, _context);
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}
	}

	/**
	 * log message listener
	 *
	 */
	public interface OnLogPost {
	    public void log(String message);
	}
	
}
