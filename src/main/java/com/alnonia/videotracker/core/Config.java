/*
 * Holds the tracker configuration in one shared instance: the profile id and context given to
 * initialize, the primary and backup configuration source urls, and the values taken from a parsed
 * configuration. Fields keep their defaults (sampling rate 1, backgroundlc 300, send frequency 60)
 * until a setter replaces them. setConfigText is package-private, so only classes of this package
 * record the analysed text.
 */
package com.alnonia.videotracker.core;

import android.content.Context;

import java.util.List;

/**
 * 当前配置：配置服务器地址，以及从配置文件得到的采样率、发送地址和发送频率
 */
public class Config {

	private static Config _instance = null;

	private String _profileId = null;
	private Context _context = null;
	private String _sourceUrl = null;
	private String _backupSourceUrl = null;
	private int _repeatCount = 0;
	/**
	 * Starts at 1, the idle value described at setConfigUpdateState.
	 */
	private int _configUpdateState = 1;
	private boolean _updateSucceed = false;
	private float _samplingRate = 1;
	private List<String> _destinationAddresses = null;
	private List<String> _realDestinationAddresses = null;
	private int _backgroundlc = 300;
	private int _sendFrequency = 60;
	private String _configText = null;

	private Config() {
	}

	/**
	 * Creates the shared instance on first use; synchronized so that concurrent first calls cannot
	 * create two.
	 */
	public synchronized static Config getInstance() {
		if (_instance == null) {
			_instance = new Config();
		}
		return _instance;
	}

	/**
	 * Call before anything reads getProfileId or getContext; both stay null until then, and a
	 * second call overwrites them.
	 */
	public void initialize(String profileId, Context context) {
		_profileId = profileId;
		_context = context;
	}

	public String getProfileId() {
		return _profileId;
	}

	public Context getContext() {
		return _context;
	}

	public void setConfigSource(String sourceUrl) {
		_sourceUrl = sourceUrl;
	}

	public String getSourceUrl() {
		return _sourceUrl;
	}

	public void setBackupConfigSource(String backupUrl) {
		_backupSourceUrl = backupUrl;
	}

	public String getBackupSourceUrl() {
		return _backupSourceUrl;
	}

	public int getRepeatCount() {
		return _repeatCount;
	}

	public void setRepeatCount(int repeatCount) {
		_repeatCount = repeatCount;
	}

	/**
	 * 3 while a request runs, 1 otherwise.
	 */
	public void setConfigUpdateState(int state) {
		_configUpdateState = state;
	}

	public boolean getUpdateSucceed() {
		return _updateSucceed;
	}

	public void setUpdateSucceed(boolean updateSucceed) {
		_updateSucceed = updateSucceed;
	}

	public float getSamplingRate() {
		return _samplingRate;
	}

	public void setSamplingRate(float samplingRate) {
		_samplingRate = samplingRate;
	}

	public List<String> getDestinationAddresses() {
		return _destinationAddresses;
	}

	/**
	 * Keeps the list itself, so later changes the caller makes to it show through here.
	 */
	public void setDestinationAddresses(List<String> addresses) {
		_destinationAddresses = addresses;
	}

	public List<String> getRealDestinationAddresses() {
		return _realDestinationAddresses;
	}

	public void setRealDestinationAddresses(List<String> addresses) {
		_realDestinationAddresses = addresses;
	}

	public int getBackgroundlc() {
		return _backgroundlc;
	}

	public void setBackgroundlc(int backgroundlc) {
		_backgroundlc = backgroundlc;
	}

	/**
	 * In seconds; -1 means no steady sending timer.
	 */
	public int getSendFrequency() {
		return _sendFrequency;
	}

	public void setSendFrequency(int sendFrequency) {
		_sendFrequency = sendFrequency;
	}

	/**
	 * The text of the last configuration analysed, one line a line.
	 */
	public String getConfigText() {
		return _configText;
	}

	void setConfigText(String configText) {
		_configText = configText;
	}
}
