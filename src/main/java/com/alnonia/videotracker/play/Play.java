/*
 * Play tracks one playback by forwarding its calls to a PlayLogic, catching most exceptions,
 * reporting their message to SDKErrorReporter and returning false or -1 in their place.
 * Preparation starts with beginPreparing and finishes with generalEndPreparing, and both do
 * nothing once PlayLogic reports the video ready. newVideoAdPlay creates a child ad play with a
 * new ID, registers it with the VideoTracker for the same profile IDs and context, and records it
 * in PlayLogic as an unfinished ad, which notifyChildPlayEnd later reports as ended. endPlay marks
 * the play ended, tells VideoTracker, then ends PlayLogic.
 */
package com.alnonia.videotracker.play;

import android.content.Context;

import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.core.AdvStatusInfo;
import com.alnonia.videotracker.core.PlayLogic;
import com.alnonia.videotracker.debug.TrackerLog;
import com.alnonia.videotracker.entity.MetaInfo;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.provider.IVodInfoProvider;
import com.alnonia.videotracker.util.SDKErrorReporter;
import com.alnonia.videotracker.util.UniqueIDGenerator;

public class Play {

	private String _playID = null;
	private String _parentPlayID = null;
	private String _vdProfileID = null;
	private String _sdProfileID = null;
	/**
	 * Set at the start of endPlay(Boolean) before anything there can throw, so getIsEnded reads
	 * true even if the end notification fails.
	 */
	private Boolean _disposed = false;
	protected PlayLogic _playLogic = null;
	private Context _context = null;

	/**
	 * 构造函数
	 */
	public Play(String playID, String parentPlayID, String vdProfileID,
			String sdProfileID, VideoInfo videoInfo, PlayLogic playLogic,
			Context context) {
		try {
			// A null videoInfo is only logged and construction goes on; the object is not kept
			// here, and setVideoInfo is what hands video info to PlayLogic.
			if (videoInfo == null) {
				TrackerLog
						.e("Error", "Parameter videoInfo should not be null.");
			}
			this._playID = playID;
			this._parentPlayID = parentPlayID;
			this._vdProfileID = vdProfileID;
			this._sdProfileID = sdProfileID;
			this._playLogic = playLogic;
			this._context = context;
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}
	}

	public void setVideoInfo(VideoInfo videoInfo) {
		try {
			this._playLogic.setVideoInfo(videoInfo);
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}
	}

	public VideoAdPlay newVideoAdPlay(VideoInfo videoInfo,
			IVodInfoProvider vodInfo, int videoAdType) {
		// As in the constructor, the null check only logs and an ad play is still created. This
		// method has no try/catch, so exceptions reach the caller.
		if (videoInfo == null) {
			TrackerLog
					.e("Error", "NewVideoAdPlay's parameter:VideoInfo should not be null.");
		}
		String advPlayID = UniqueIDGenerator.Generate();
		// The ad play gets this play's ID as its parent ID, plus the same profile IDs and context.
		VideoAdPlay advPlay = new VideoAdPlay(advPlayID, this._playID,
				this._vdProfileID, this._sdProfileID, videoInfo, vodInfo,
				this._context);
		VideoTracker.getInstance(this._vdProfileID, this._sdProfileID,
				this._context).addPlay(advPlayID, advPlay);
		AdvStatusInfo advStatus = new AdvStatusInfo();
		advStatus.advPlayID = advPlayID;
		advStatus.videoInfo = videoInfo;
		// Starts as unfinished; notifyChildPlayEnd later passes the same playID and its result to
		// PlayLogic.notifyAdvEnd.
		advStatus.isFinished = false;
		this._playLogic.addAdvertismentInfo(advStatus);
		return advPlay;
	}

	public void beginPerparing() {
		try {
			// Guarded so a call after the video is ready does not call beginLoading again.
			if (this._playLogic.getIsVideoReady() == false) {
				this._playLogic.beginLoading();
			}
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}
	}

	/**
	 * Same behavior under the other name; both names reach one implementation.
	 */
	public void beginPreparing() {
		this.beginPerparing();
	}

	public void generalEndPerparing(Boolean isSuccessful, MetaInfo metaData) {
		// A null metaData returns before the ready check, so neither openSuccess nor openFailed is
		// called, even when isSuccessful is false. A null isSuccessful fails on unboxing inside
		// the try and is reported.
		if (metaData == null) {
			TrackerLog
					.e("Error", "generalEndPerparing's parameter:MetaInfo should not be null.");
			return;
		}
		try {
			if (this._playLogic.getIsVideoReady() == false) {
				if (isSuccessful) {
					this._playLogic.setMetaData(metaData);
					this._playLogic.openSuccess();
				} else {
					this._playLogic.openFailed();
				}
			}
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}
	}

	public void generalEndPreparing(Boolean isSuccessful, MetaInfo metaData) {
		this.generalEndPerparing(isSuccessful, metaData);
	}

	public Boolean getIsVideoReady() {
		try {
			return this._playLogic.getIsVideoReady();
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
			// On failure the video reads as not ready.
			return false;
		}
	}

	public void onStateChanged(String state) {
		try {
			this._playLogic.OnCurrentStateChanged(state);
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}
	}

	public void setVisibility(boolean visibility) {
		try {
			this._playLogic.setVisibility(visibility);
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}
	}

	public void setPageUrl(String pageUrl) {
		try {
			this._playLogic.setPageUrl(pageUrl);
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}
	}

	public void setPageTitle(String pageTitle) {
		try {
			this._playLogic.setPageTitle(pageTitle);
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}
	}

	/**
	 * Recorded the same way as traceEvent(action): option and where as "-", value 1.
	 */
	public Boolean onBehavior(String behavior) {
		try {
			return this._playLogic.traceEvent(behavior, "-",
					"-", 1);
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}
		return false;
	}

	/**
	 * The shorter traceEvent and beginEvent overloads below fill a missing option or where with
	 * "-" and a missing value with 1.
	 */
	public boolean traceEvent(String action, String option, String where,
			int value) {
		try {
			return this._playLogic.traceEvent(action, option, where, value);
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}
		return false;
	}

	public boolean traceEvent(String action, String option) {
		try {
			return this._playLogic.traceEvent(action, option, "-", 1);
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}
		return false;
	}

	public boolean traceEvent(String action, int value) {
		try {
			return this._playLogic.traceEvent(action, "-", "-", value);
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}
		return false;
	}

	public boolean traceEvent(String action) {
		try {
			return this._playLogic.traceEvent(action, "-", "-", 1);
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}
		return false;
	}

	/**
	 * Returns the ID PlayLogic gives the event, for passing to endEvent; -1 means the call threw.
	 */
	public int beginEvent(String action, String option, String where, int value) {
		try {
			return this._playLogic.beginEvent(action, option, where, value);
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}
		return -1;
	}

	public int beginEvent(String action, int value) {
		try {
			return this._playLogic.beginEvent(action, "-", "-", value);
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}
		return -1;
	}

	public int beginEvent(String action) {
		try {
			return this._playLogic.beginEvent(action, "-", "-", 1);
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}
		return -1;
	}

	public int beginEvent(String action, String option) {
		try {
			return this._playLogic.beginEvent(action, option, "-", 1);
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}
		return -1;
	}

	public boolean endEvent(int eventID) {
		try {
			return this._playLogic.endEvent(eventID);
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}
		return false;
	}

	public Boolean onError(String errorDescription) {
		try {
			return this._playLogic.onError(errorDescription);
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}
		return false;
	}

	public void notifyChildPlayEnd(String playID, Boolean isSuccessful) {
		// Not wrapped in try/catch, so a failure in PlayLogic reaches the caller; updateUserId
		// below is the same.
		this._playLogic.notifyAdvEnd(playID, isSuccessful);
	}

	public void endPlay() {
		try {
			// Ends the play as successful.
			this.endPlay(true);
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}

	}

	public void endPlay(Boolean isSuccessful) {
		try {
			// The flag is set first, then VideoTracker is told this play's ID, its parent ID and
			// the result, and only then PlayLogic.end runs; if the notification throws, end is
			// skipped and the exception is reported.
			this._disposed = true;
			VideoTracker.getInstance(this._vdProfileID, this._sdProfileID,
					this._context).notifyPlayEnd(this._playID,
					this._parentPlayID, isSuccessful);
			this._playLogic.end(isSuccessful);
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}

	}

	public Boolean getIsEnded() {
		try {
			return this._disposed;
		} catch (Exception ex) {
			SDKErrorReporter.getInstance().Report(ex.getMessage());
		}
		return false;
	}

	public String getPlayID() {
		return this._playID;
	}
	
	public void updateUserId(String newUserId)
	{
		_playLogic.updateUserId(newUserId);
	}

}
