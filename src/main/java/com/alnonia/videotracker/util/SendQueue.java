/*
 * Buffers tracking messages and sends them over HTTP GET once Config reports a successful update.
 * enqueue adds a message and calls send right away. send empties the queue in order and, for each
 * message, starts one thread per address in either the real-time list or the regular list.
 * Messages wait while Config has not updated, and the whole queue is dropped when an address list
 * is missing or empty or when this device is not selected by sampling. initialize must run first,
 * so that Config and the cookie lookup have the profile ids and context.
 */
package com.alnonia.videotracker.util;

import android.content.Context;

import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.core.Config;
import com.alnonia.videotracker.debug.TrackerLog;
import com.alnonia.videotracker.entity.DataInfo;

import java.util.ArrayList;
import java.util.List;

public class SendQueue {
	private static SendQueue _instance = null;

	private List<DataInfo> _messageQueue;

	private String _cookieId = null;
	private String _vdProfileID = null;
	private String _sdProfileID = null;

	private String _targetUrl = null;

	private Context _context;

	private SendQueue() {
		_messageQueue = new ArrayList<DataInfo>();
	}

	public synchronized static SendQueue getInstance() {
		if (_instance == null) {
			_instance = new SendQueue();
		}
		return _instance;
	}

	public void initialize(String vdProfileId, String sdProfileId, Context context) {
		this._vdProfileID = vdProfileId;
		this._sdProfileID = sdProfileId;
		this._context = context;
		String profileId = null;
		if(this._vdProfileID!=null&&!this._vdProfileID.equals("")){
			// Only the number after "GVD-" is kept, so "GVD-0042" gives "42"; a non-numeric id
			// makes valueOf throw out of initialize.
			profileId = Integer.valueOf(vdProfileId.replace("GVD-", "")).toString();
			Config.getInstance().initialize(profileId,context);
		}		
		
	}

	public synchronized void enqueue(String message, Boolean isRealTimeData) {
		DataInfo dataInfo = new DataInfo(message, isRealTimeData);
		_messageQueue.add(dataInfo);
		send();
	}

	public synchronized void send() {
		// Until Config has updated this does nothing, and queued messages stay for a later call.
		if (Config.getInstance().getUpdateSucceed()) {
			try {
				final List<String> destinationAddresses = Config.getInstance().getDestinationAddresses();
				final List<String> realDestinationAddresses = Config.getInstance().getRealDestinationAddresses();
				if (destinationAddresses == null
						|| destinationAddresses.isEmpty()
						|| realDestinationAddresses == null
						|| realDestinationAddresses.isEmpty()
						|| !getIsSelected()) {
					// Replacing the list discards every queued message, not only the newest one.
					_messageQueue = new ArrayList<DataInfo>();
					return;
				}
				boolean isNeededSend = _messageQueue.size() > 0;
				while (isNeededSend) {
					final DataInfo dataInfo = _messageQueue.get(0);
					// A message is removed before it is sent, so a message whose threads fail is
					// not queued again.
					_messageQueue.remove(0);
					isNeededSend = _messageQueue.size() > 0;

					final String message = dataInfo.getMessage();
					final boolean isRealTimeData = dataInfo.isRealTimeData();
					TrackerLog.i("Info","发送数据" + message);
					for(String serverUrl : isRealTimeData ? realDestinationAddresses
							: destinationAddresses) {
						try {
							// Each address gets its own thread; send does not wait for them, so
							// the outcome never reaches the caller.
							new Thread(){
								public void run() {
									int repeatTime = 0,
										MAX_TRY_TIMES = 3;
									
									// real-time data is sent only once, other data is retried on failure
									boolean isSuccess = HttpHelper.httpGet(serverUrl, message);
									// Data that is not real-time gets up to 4 attempts: the first
									// call plus MAX_TRY_TIMES retries.
									while(!isSuccess && !isRealTimeData && repeatTime < MAX_TRY_TIMES) {
										isSuccess = HttpHelper.httpGet(serverUrl, message);
										repeatTime++;
									}
								}
							}.start();
							} catch (Exception ex) {
								TrackerLog.e("Error","SendQueue.send - Exception occurred while sending: " + ex.getMessage(),ex);
							}
					}					
				}
			} catch (Exception ex) {
				TrackerLog.e("Error","SendQueue.send - Exception occurred while sending: "+ ex.getMessage(),ex);
			}
		}
	}

	private static final int SAMPLING_BASE = 1000;

	/**
	 * Keeps a stable subset of devices: the cookie id's code modulo 1000 is compared with 1000
	 * times the sampling rate. A rate of 0.25 gives 250, so remainders 0–249 are selected.
	 */
	private boolean getIsSelected() {
		int idCode = UniqueIDGenerator.GetCodeOfID(getCookieId());
		int userCode = idCode % SAMPLING_BASE;
		float samplingCode = SAMPLING_BASE * Config.getInstance().getSamplingRate();

		return (userCode < samplingCode);
	}

	private String getCookieId() {
		// The id is looked up once and cached; VideoTracker.getInstance receives the profile ids
		// and context from initialize.
		if (_cookieId == null) {
			VideoTracker tracker = VideoTracker.getInstance(_vdProfileID, _sdProfileID, _context);
			_cookieId = tracker.getCookieID();
		}
		return _cookieId;
	}

}
