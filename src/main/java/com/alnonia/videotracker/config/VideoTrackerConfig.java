package com.alnonia.videotracker.config;

/**
 * include the hard code configuration which is not open to users.
 *
 */
public class VideoTrackerConfig {
	/**
	 * setVersion changes only _version, not this field.
	 */
	public static String _sdkVersion = "2.0.1.0";
	private final static int SAMPLING_BASE = 1000;
	private static String _version = "2.0.1.0";
	
	// don't count view time under threshold time as rate point to view prcentage, double threshold = videoLength * this value;
	private static double _clipViewedThresholdRate = 0.2;
	
	//bounce threshold time, if no action other than play click in the time frame, thes play should be considered as a bounce.
	private static double _bounceThresholdRate = 0.2;
	private static int _bounceThresholdTime = 60;

	private static int _vdLoadingTimeout = 30;
	private static int _sdLoadingTimeout = 30;
	public static int getVDLoadingTimeout() {
		return _vdLoadingTimeout;
	}
	public static void setVDLoadingTimeout(int _vdLoadingTimeout) {
		VideoTrackerConfig._vdLoadingTimeout = _vdLoadingTimeout;
	}
	
	public static int getSDLoadingTimeout() {
		return _sdLoadingTimeout;
	}
	public static void setSDLoadingTimeout(int _sdLoadingTimeout) {
		VideoTrackerConfig._sdLoadingTimeout = _sdLoadingTimeout;
	}

	/**
	 * No setter, so this stays 5.
	 */
	private static int _recentLength = 5;

	public static String getVersion() {
		return _version;
	}
	public static void setVersion(String ver) {
		_version = ver;
	}

	/**
	 * get general sending interval settings
	 * @return {GeneralDataSendingIntervalSettings}
	 */
	public static GeneralDataSendingIntervalSettings generalDataSendingInterval() {
		return _generalDataSendingSettings;
	}

	public static double getGeneralDataSendingInterval() {
		// 900 is the largest key of the default curve, so this returns 60.
		return getGeneralDataSendingInterval(900);
	}

	/**
	 * get the sending interval for the given video duration
	 * @param videoDurationSeconds
	 * @return
	 */
	public static double getGeneralDataSendingInterval(int videoDurationSeconds) {
		// The int interval is widened to double, e.g. a duration of 200 returns 20.0.
		return _generalDataSendingSettings.GetSendingInterval(videoDurationSeconds);
	}

	private static long _dataSendInterval = 60;

	/**
	 * get the data to backend sending interval
	 * @return {long}
	 */
	public static long getDataSendInterval() {
		return _dataSendInterval;
	}

	/**
	 * set the data to backend sending interval
	 * @param {long} newValue
	 */
	public static void setDataSendInterval(long newValue) {
		_dataSendInterval = newValue;
	}

	/**
	 * get initial sending interval near the start playing.
	 * @return
	 */
	public static double getLoadingDataSendingInterval() {
		// Fixed value, independent of video duration and of the curve.
		return 5;//seconds
	}

	/**
	 * get bounce threashhold rate
	 * @return {double}
	 */
	public static double getBounceThreasholdRate() {
		return _bounceThresholdRate;
	}

	/**
	 * set bounce threashhold rate,
	 * @param val
	 * @throws Exception
	 */
	public static void setBounceThreasholdRate(double val)throws Exception{
		// Accepts 0 through 1 inclusive. Out-of-range values throw and leave the previous rate
		// unchanged.
		if(val<0||val>1){
			throw new Exception("BounceThreshold must be between 0 and 1.");
		}
		_bounceThresholdRate=val;
	}

	/**
	 * get bounce threshold time
	 * @return
	 */
	public static int getBounceThreasholdTime()
	{
		return _bounceThresholdTime;
	}

	public static double getClipViewedThreasholdRate() {
		return _clipViewedThresholdRate;
	}

	public static int getRecentLength() {
		return _recentLength;
	}

	//data sending curve,
	//videoDuration->dataSendingIntervalSeconds
	//key=30 value=5
	//key=60 value=10 etc..
	private static GeneralDataSendingIntervalSettings _generalDataSendingSettings = new GeneralDataSendingIntervalSettings();
}
