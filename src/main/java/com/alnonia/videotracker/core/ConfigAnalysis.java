/*
 * Parses configuration lines into a sampling rate, two address lists, backgroundlc and
 * sendFrequency; the last two fall back to the current Config values. Fields are assigned in
 * order, so after a failed Analysis the getters may mix parsed and initial values. Only a
 * successful Analysis stores the text in Config.
 */
package com.alnonia.videotracker.core;

import com.alnonia.videotracker.util.StringUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分析配置文件：每行一个 name=value，地址之间用逗号分隔
 */
class ConfigAnalysis {

	private List<String> _lines = null;
	private float _sampleRate = 1;
	private List<String> _addrList = null;
	private List<String> _realaddrList = null;
	private int _backgroundlc = 0;
	private int _sendFrequency = 0;

	public ConfigAnalysis(List<String> lines) {
		_lines = lines;
	}

	/**
	 * False when the lines are null, or sampleRate or either address list is missing or does not
	 * parse. backgroundlc and sendFrequency keep the current values when they are missing.
	 */
	public boolean Analysis() {
		if (_lines == null) {
			return false;
		}
		HashMap<String, String> values = new HashMap<String, String>();
		for (String line : _lines) {
			// Lines without '=' or starting with it are skipped; the value is everything after the
			// first '=', so "a=b=c" maps a to "b=c", and a repeated name keeps its last value.
			int index = line.indexOf('=');
			if (index > 0) {
				values.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
			}
		}
		try {
			// A missing key gives null, which parseFloat rejects, so Analysis returns false.
			_sampleRate = Float.parseFloat(values.get("sampleRate"));
			_addrList = parseAddresses(values.get("addrList"));
			_realaddrList = parseAddresses(values.get("realaddrList"));
			_backgroundlc = values.containsKey("backgroundlc") ? Integer.parseInt(values.get("backgroundlc"))
					: Config.getInstance().getBackgroundlc();
			_sendFrequency = values.containsKey("sendFrequency") ? Integer.parseInt(values.get("sendFrequency"))
					: Config.getInstance().getSendFrequency();
		} catch (Exception e) {
			return false;
		}
		Config.getInstance().setConfigText(StringUtil.getStrWithOneStrOneLine(_lines));
		return true;
	}

	private List<String> parseAddresses(String value) throws Exception {
		List<String> addresses = new ArrayList<String>();
		for (String address : value.split(",")) {
			new URL(address.trim());
			addresses.add(address.trim());
		}
		return addresses;
	}

	public float getSampleRate() {
		return _sampleRate;
	}

	public List<String> getAddrList() {
		return _addrList;
	}

	public List<String> getRealaddrList() {
		return _realaddrList;
	}

	public int getBackgroundlc() {
		return _backgroundlc;
	}

	public int getSendFrequency() {
		return _sendFrequency;
	}
}
