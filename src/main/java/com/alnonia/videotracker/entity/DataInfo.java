/*
 * Pairs one queued message with its real-time flag; a null flag passed to the constructor makes
 * isRealTimeData throw when it unboxes.
 */
package com.alnonia.videotracker.entity;

/**
 * One message waiting in the send queue.
 */
public class DataInfo {

	private String _message = null;
	private Boolean _isRealTimeData = false;

	public DataInfo(String message, Boolean isRealTimeData) {
		_message = message;
		_isRealTimeData = isRealTimeData;
	}

	public String getMessage() {
		return _message;
	}

	public boolean isRealTimeData() {
		return _isRealTimeData;
	}
}
