/*
 * Wraps Android's VideoView so that playback events reach a Play object built by PlayFactory for
 * one of four play types. The constructors give the parent view internal MediaPlayer listeners.
 * The overridden setters only store caller listeners, which the internal ones call after reporting
 * prepared, completed or error states. setVideoTracker must run before setVideoURI, start, pause,
 * seekTo, stopPlayback or any player callback, because those use play without a null check. start
 * runs a Timer that polls the player every 100 ms and reports play, pause and stalls.
 */
package com.alnonia.videotracker;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import com.alnonia.videotracker.entity.LiveMetaInfo;
import com.alnonia.videotracker.entity.MetaInfo;
import com.alnonia.videotracker.entity.ShiftMetaInfo;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.entity.VodMetaInfo;
import com.alnonia.videotracker.play.Play;
import com.alnonia.videotracker.play.PlayFactory;
import com.alnonia.videotracker.provider.IInfoProvider;
import com.alnonia.videotracker.provider.ILiveInfoProvider;
import com.alnonia.videotracker.provider.IShiftInfoProvider;
import com.alnonia.videotracker.provider.IVodInfoProvider;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class GSVideoView extends VideoView {

	private Context context = null;
	private String playType = null;
	private VideoTracker vt = null;
	private VideoInfo videoInfo = null;
	/**
	 * Cleared by setVideoTracker; filled either by setMeta or by the prepared callback, which
	 * builds one only while this is still null.
	 */
	private MetaInfo meta = null;
	private Play play = null;
	/**
	 * Period in milliseconds between polls, so a running poller ticks about ten times per second.
	 */
	public static final int BUFFERTIMER_DELAY = 100;
	private Timer bufferTimer;
	/**
	 * lastPosition and isPlaying keep the previous tick's reading. isPlaying starts false, so the
	 * first tick that finds the player playing reports a "playing" transition.
	 */
	private long lastPosition;
	private boolean isPlaying;
	/**
	 * Caller listeners are kept here because the overridden setters never pass them to VideoView.
	 */
	private MediaPlayer.OnCompletionListener mCompletionListener = null;
	private MediaPlayer.OnErrorListener mErrorListener = null;
	private MediaPlayer.OnPreparedListener mPreparedListener = null;

	/**
	 * The optional "playtype" attribute is read with a null namespace. attrs is dereferenced, so
	 * it must not be null.
	 */
	public GSVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		this.playType = null;
		// The internal listener fields are initialised before this constructor body runs, so they
		// are non-null when they are handed to the parent view.
		super.setOnCompletionListener(internalOnCompletionListener);
		super.setOnErrorListener(internalOnErrorListener);
		super.setOnPreparedListener(internalOnPreparedListener);
		if(attrs.getAttributeValue(null, "playtype")!=null)
			this.playType = attrs.getAttributeValue(null, "playtype");
	}

	public GSVideoView(Context context) {
		super(context);

		this.context = context;
		this.playType = null;
		super.setOnCompletionListener(internalOnCompletionListener);
		super.setOnErrorListener(internalOnErrorListener);
		super.setOnPreparedListener(internalOnPreparedListener);
	}

	public GSVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		this.playType = null;
		super.setOnCompletionListener(internalOnCompletionListener);
		super.setOnErrorListener(internalOnErrorListener);
		super.setOnPreparedListener(internalOnPreparedListener);
		if(attrs.getAttributeValue(null, "playtype")!=null)
			this.playType = attrs.getAttributeValue(null, "playtype");
	}

	/**
	 * setVideoTracker accepts only these four codes for playType.
	 */
	public static final String PLAYTYPE_VOD = "vopl";
	public static final String PLAYTYPE_LIVE = "lvpl";
	public static final String PLAYTYPE_SHIFT = "sfpl";
	public static final String PLAYTYPE_VIDEOAD = "adpl";

	public void setVideoTracker(VideoTracker vt, VideoInfo videoInfo) {
		this.vt = vt;
		this.videoInfo = videoInfo;
		// A new video derives its own meta when it is prepared.
		this.meta = null;
		// An unrecognised code becomes null so that the check below rejects it. For example, "xyz"
		// leads to IllegalArgumentException.
		if (!PLAYTYPE_LIVE.equals(this.playType) &&
		    !PLAYTYPE_SHIFT.equals(this.playType) &&
		    !PLAYTYPE_VIDEOAD.equals(this.playType) &&
		    !PLAYTYPE_VOD.equals(this.playType)) {
			this.playType = null;
		}
		IInfoProvider mInfoProvider = null;
		if (PLAYTYPE_LIVE.equals(this.playType)) {
			mInfoProvider = liveProvider;
		} else if (PLAYTYPE_VOD.equals(this.playType)) {
			mInfoProvider = vodProvider;
		} else if (PLAYTYPE_SHIFT.equals(this.playType)) {
			mInfoProvider = shiftProvider;
		} else if (PLAYTYPE_VIDEOAD.equals(this.playType)) {
			// Video ads share the VOD provider, and the prepared callback also gives them
			// VOD-style meta.
			mInfoProvider = vodProvider;
		}
		
		// vt, videoInfo and meta are already overwritten when this throws. play keeps its earlier value.
		if (this.vt == null || this.videoInfo == null || this.playType == null) {
			throw new IllegalArgumentException("Illegal Argument For VideoTracker");
		}

		this.play = PlayFactory.getPlayInstance(this.playType, vt.getVdProfileID(), vt.getSdProfileID(), videoInfo, mInfoProvider, this.context);
	}

	/**
	 * Sets the type before running the same checks, so an invalid playType here also throws.
	 */
	public void setVideoTracker(VideoTracker vt, VideoInfo videoInfo, String playType) {
		this.playType = playType;
		this.setVideoTracker(vt, videoInfo);
	}

	/**
	 * Not validated here; it takes effect at the next setVideoTracker, and the prepared callback
	 * also reads it.
	 */
	public void setPlayType(String playType) {
		this.playType = playType;
	}

	/**
	 * Calling this after setVideoTracker and before prepare makes the prepared callback use this
	 * meta instead of deriving one.
	 */
	public void setMeta(MetaInfo meta) {
		this.meta = meta;
	}

	/**
	 * The only state entry point that tolerates play being null.
	 */
	public void onStateChanged(String state) {
	    if (this.play != null) {
	      this.play.onStateChanged(state);
	    }
	}

	@Override
	public void pause() {
		this.play.onStateChanged("paused");
		super.pause();
	}

	@Override
	public void seekTo(int msec) {
		this.play.onStateChanged("seeking");
		super.seekTo(msec);
	}

	@Override
	public void setMediaController(MediaController controller) {
		super.setMediaController(controller);
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mCompletionListener = l;
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mErrorListener = l;
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mPreparedListener = l;
	}

	@Override
	public void setVideoPath(String path) {	
		super.setVideoPath(path);
	}

	@Override
	public void setVideoURI(Uri uri) {
		// Preparing is opened here, before the URI reaches the player, so the prepared callback's
		// generalEndPreparing always has a begun preparation to close.
		this.play.beginPreparing();
		this.play.onStateChanged("preparing");
		super.setVideoURI(uri);
	}

	@Override
	public void start() {
		this.play.onStateChanged("playing");
		super.start();
		// Cancelling the previous timer keeps a single poller running when start is called again,
		// for example after a pause.
		if (bufferTimer != null) {
			bufferTimer.cancel();
		}
		bufferTimer = new Timer();
		TimerTask bufferTimertask = new TimerTask(){
			@Override
			public void run() {
				bufferTimerTick();
			}
		};
		// A zero delay runs the first tick at once; ticks then run on the Timer's own thread at a
		// fixed delay.
		bufferTimer.schedule(bufferTimertask, 0, BUFFERTIMER_DELAY);
	}

	// Polls the player to report play/pause changes and stalled positions as buffering
	private void bufferTimerTick() {	
		long position = getCurrentPosition();
		if (isPlaying != isPlaying()) {
			isPlaying = isPlaying();
			if (isPlaying) {
				this.play.onStateChanged("playing");
			} else {
				this.play.onStateChanged("paused");
			}
		} else if (isPlaying) {
			// While playing, a position that has not moved since the last tick is a stall, and one
			// that moves again (after a stall or a seek) is play.
			this.play.onStateChanged(position == lastPosition ? "buffering" : "playing");
		}
		lastPosition = position;
	}

	@Override
	public void stopPlayback() {
		// VideoView's release: the poller stops and the Play ends before the player is released.
		if (bufferTimer != null) {
			bufferTimer.cancel();
			bufferTimer = null;
		}
		// "stopped" is reported before endPlay closes the Play.
		this.play.onStateChanged("stopped");
		this.play.endPlay();
		super.stopPlayback();
	}
	
	private MediaPlayer.OnCompletionListener internalOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			// Completion reports "stopped" but does not call endPlay; only stopPlayback does.
			play.onStateChanged("stopped");
			if (mCompletionListener != null) {
				mCompletionListener.onCompletion(mp);
			}
		}
	};

	private MediaPlayer.OnErrorListener internalOnErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Any code other than the two named ones is reported as MEDIA_ERROR_UNKNOWN, and extra
			// is not reported.
			switch(what) {
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				play.onError("MEDIA_ERROR_SERVER_DIED");
				break;
			case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
				play.onError("MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
				break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			default:
				play.onError("MEDIA_ERROR_UNKNOWN");
				break;
			}
			play.onStateChanged("error_end");
			// Returns true only when the caller's listener handled the error. Otherwise false
			// leaves VideoView to apply its default error handling.
			if (mErrorListener != null && mErrorListener.onError(mp, what, extra)) {
				return true;
			}
			return false;
		}
	};

	private MediaPlayer.OnPreparedListener internalOnPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			if (meta == null) {
				// VOD and ad durations are converted to whole seconds, for example 125400 ms gives
				// 125. Live and shift meta carry no duration.
				if (playType.equals(PLAYTYPE_LIVE)) {
					meta = new LiveMetaInfo();
				} else if (playType.equals(PLAYTYPE_VOD)) {
					meta = new VodMetaInfo();
					((VodMetaInfo)meta).videoDuration = mp.getDuration()/1000L;
				} else if (playType.equals(PLAYTYPE_SHIFT)) {
					meta = new ShiftMetaInfo();
				} else if (playType.equals(PLAYTYPE_VIDEOAD)) {
					meta = new VodMetaInfo();
					((VodMetaInfo)meta).videoDuration = mp.getDuration()/1000L;
				}
			}
			play.generalEndPreparing(true, meta);
			if (mPreparedListener != null) {
				mPreparedListener.onPrepared(mp);
			}
		}
	};

	ILiveInfoProvider liveProvider = new ILiveInfoProvider() {
	  // The live and shift providers report 0 for frame rate and bitrate, and shift reports a null
	  // position.
	  public double getFramesPerSecond() {return 0.0;}

	  public double getBitrate() {return 0.0;}
	};

	IShiftInfoProvider shiftProvider = new IShiftInfoProvider() {
	  public double getFramesPerSecond() {return 0.0;}

	  public double getBitrate() {return 0.0;}

	  public Date getPosition() {
		  return null;
	  }
	};

	IVodInfoProvider vodProvider = new IVodInfoProvider() {
	  // Unlike the live and shift providers, this one returns -1 for frame rate.
	  public double getFramesPerSecond() {return -1;}

	  public double getBitrate() {return 0.0;}

	  // Converts the player's milliseconds to seconds, for example 12345 gives 12.345.
	  public double getPosition() {return getCurrentPosition()/1000.0;}
	};

	/**
	 * The shorter overloads fill a missing category or label with "-" and a missing value with 1.
	 */
	public boolean traceEvent(String actionname, String category,
			String label, int value) {
		return play.traceEvent(actionname, category, label, value);		
	}
	
	public boolean traceEvent(String actionname, String category) {
		return play.traceEvent(actionname, category, "-", 1);		
	}
	
	public boolean traceEvent(String actionname, int value) {
		return play.traceEvent(actionname, "-", "-", value);
	}
	
	public boolean traceEvent(String actionname) {
		return play.traceEvent(actionname, "-", "-", 1);
	}

	/**
	 * The returned int is the token that endEvent later takes to close this event.
	 */
	public int beginEvent(String actionName, String category, String label, int value) {
		return play.beginEvent(actionName, category, label, value);
	}

	public int beginEvent(String actionName, int value) {
		return play.beginEvent(actionName, "-", "-", value);
	}

	public int beginEvent(String actionName) {
		return play.beginEvent(actionName, "-", "-", 1);
	}
	
	public int beginEvent(String actionName, String category) {
		return play.beginEvent(actionName, category, "-", 1);
	}

	public boolean endEvent(int token) {
		return play.endEvent(token);	
	}
	
	public Boolean onError(String error) {
		return play.onError(error);	
	}

	@Override
	protected void onDetachedFromWindow() {
		// Leaving the window stops the poller; start() begins it again.
		if (bufferTimer != null) {
			bufferTimer.cancel();
			bufferTimer = null;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Applies the same timer cancellation as onDetachedFromWindow when the object is finalized.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (bufferTimer != null) {
			bufferTimer.cancel();
			bufferTimer = null;
		}
		super.finalize();
	}
}
