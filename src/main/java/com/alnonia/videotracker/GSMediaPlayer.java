/*
 * Wraps the platform MediaPlayer so that each playback step is also reported, as a state string or
 * event, to a tracking Play object built by PlayFactory for one of four play-type codes. The
 * constructor registers its own internal listeners with the base player, and the public
 * setOn…Listener overrides only store the caller's listeners, which the internal ones forward to.
 * The fields seekTime, meta and isPrepared are shared between the overridden calls and those
 * callbacks: seekTime mutes buffering reports just after a seek, and meta and isPrepared decide
 * how preparing is closed. resetVideoTracker ends the current Play and builds a new one for
 * another type.
 */
package com.alnonia.videotracker;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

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

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Date;

public class GSMediaPlayer extends MediaPlayer{
	/**
	 * Play-type codes compared with equals in the constructor, resetVideoTracker and getMetaInfo;
	 * the video-ad type is handled like VOD, using the VOD provider and VodMetaInfo.
	 */
	public static final String PLAYTYPE_VOD = "vopl";
	public static final String PLAYTYPE_LIVE = "lvpl";
	public static final String PLAYTYPE_SHIFT = "sfpl";
	public static final String PLAYTYPE_VIDEOAD = "adpl";
	
	private Play play = null;
	private Context context = null;
	private VideoTracker vt = null;
	private VideoInfo videoInfo = null;
	/**
	 * Set by setMeta, endPrepared or getMetaInfo, and passed to generalEndPreparing; once set it
	 * is not derived again until resetVideoTracker clears it.
	 */
	private MetaInfo meta = null;
	private String playType;
	private boolean isPrepared = false;

	private OnBufferingUpdateListener mBufferingUpdateListener = null;
	private OnCompletionListener mCompletionListener = null;
	private OnErrorListener mErrorListener = null;
	private OnInfoListener mInfoListener = null;
	private MediaPlayer.OnPreparedListener mPreparedListener = null;
	private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = null;
	/**
	 * Wall-clock milliseconds of the latest seek request or seek completion; it starts at 0, so
	 * the 2000 ms buffering window is never active before the first seek.
	 */
	private long seekTime = 0;

	/**
	 * The provider fields are instance initializers, which run right after super(), so they
	 * already exist when the body picks one; a type matching no code leaves the provider null.
	 */
	public GSMediaPlayer(Context _context, VideoTracker _vt, String _playType,
			VideoInfo _videoInfo) {
		super();
		this.context = _context;
		this.vt = _vt;
		this.videoInfo = _videoInfo;
		this.playType = _playType;
		IInfoProvider mediaProvider = null;
		if (this.playType.equals(PLAYTYPE_LIVE)) {
			mediaProvider = this.liveProvider;
		} else if (this.playType.equals(PLAYTYPE_VOD)) {
			mediaProvider = this.vodProvider;
		} else if (this.playType.equals(PLAYTYPE_SHIFT)) {
			mediaProvider = this.shiftProvider;
		} else if (this.playType.equals(PLAYTYPE_VIDEOAD)) {
			mediaProvider = this.vodProvider;
		}

		super.setOnBufferingUpdateListener(internalOnBufferingUpdateListener);
		super.setOnCompletionListener(internalOnCompletionListener);
		super.setOnErrorListener(internalOnErrorListener);
		super.setOnInfoListener(internalOnInfoListener);
		super.setOnPreparedListener(internalOnPreparedListener);
		super.setOnSeekCompleteListener(internalOnSeekCompleteListener);
		
		this.play = PlayFactory.getPlayInstance(playType, vt.getVdProfileID(),
				vt.getSdProfileID(), videoInfo, mediaProvider, this.context);
	}

	/**
	 * Keeps the field and the current Play in step, so later calls see the same VideoInfo.
	 */
	public void setVideoInfo(VideoInfo videoInfo) {
		this.videoInfo = videoInfo;
		if (this.play != null)
			this.play.setVideoInfo(videoInfo);
	}

	public void setMeta(MetaInfo meta) {
		this.meta = meta;
	}

	/**
	 * The VideoTracker given to the constructor is kept; its profile IDs are read again for the
	 * new Play.
	 */
	public void resetVideoTracker(Context _context, String _playType,
			VideoInfo _videoInfo) {
		// Closes the current Play before the new one replaces it. Meta and the prepared mark are
		// cleared so that the next prepare derives them again for the new play type.
		this.play.endPlay();
		this.meta = null;
		this.isPrepared = false;
		this.context = _context;
		this.videoInfo = _videoInfo;
		this.playType = _playType;
		IInfoProvider mediaProvider = null;
		if (this.playType.equals(GSMediaPlayer.PLAYTYPE_LIVE)) {
			mediaProvider = this.liveProvider;
		} else if (this.playType.equals(GSMediaPlayer.PLAYTYPE_VOD)) {
			mediaProvider = this.vodProvider;
		} else if (this.playType.equals(GSMediaPlayer.PLAYTYPE_SHIFT)) {
			mediaProvider = this.shiftProvider;
		} else if (this.playType.equals(GSMediaPlayer.PLAYTYPE_VIDEOAD)) {
			mediaProvider = this.vodProvider;
		}
		this.play = PlayFactory.getPlayInstance(playType, vt.getVdProfileID(),
				vt.getSdProfileID(), videoInfo, mediaProvider, this.context);
	}

	/**
	 * Entry point for states reported by the caller. With a seek at 10000 ms, buffering reported
	 * at 11500 is dropped (1500 < 2000) and buffering at 12500 is forwarded.
	 */
	public void onStateChanged(String state) {
		// buffering reported shortly after a seek is ignored
		if ("buffering".equals(state)
				&& System.currentTimeMillis() - seekTime < 2000)
			return;
		if (this.play != null)
			this.play.onStateChanged(state);
	}

	private OnBufferingUpdateListener internalOnBufferingUpdateListener = new OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (mBufferingUpdateListener != null)
				mBufferingUpdateListener.onBufferingUpdate(mp, percent);
		}
	};

	private OnCompletionListener internalOnCompletionListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			// Completion is reported as stopped before the caller's listener runs.
			play.onStateChanged("stopped");
			if (mCompletionListener != null)
				mCompletionListener.onCompletion(mp);

		}
	};

	private OnErrorListener internalOnErrorListener = new OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Only two platform error codes keep their own name; every other value of what is
			// reported as unknown, and extra is not reported.
			switch (what) {
			case MEDIA_ERROR_SERVER_DIED:
				play.onError("MEDIA_ERROR_SERVER_DIED");
				break;
			case MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
				play.onError("MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
				break;
			default:
				play.onError("MEDIA_ERROR_UNKNOWN");
				break;
			}
			play.onStateChanged("error_end");
			boolean handled = false;
			if (mErrorListener != null)
				handled = mErrorListener.onError(mp, what, extra);
			// An error before onPrepared also closes the pending preparing phase as failed,
			// deriving meta first if none was set.
			if (!isPrepared) {
				if (meta == null)
					meta = getMetaInfo(mp);
				play.generalEndPreparing(false, meta);
			}
			// Unless the caller's listener handled the error, the base player goes on to call the
			// completion listener.
			return handled;
		}
	};
	private OnInfoListener internalOnInfoListener = new OnInfoListener() {
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case MEDIA_INFO_BUFFERING_START:
				// Here the check is strictly greater than 2000, while onStateChanged drops only
				// below 2000, so at exactly 2000 ms this path drops buffering and the other
				// forwards it. The end of buffering is always reported as playing.
				if (System.currentTimeMillis() - seekTime > 2000)
					play.onStateChanged("buffering");
				break;
			case MEDIA_INFO_BUFFERING_END:
				play.onStateChanged("playing");
				break;
			default:
				break;
			}
			if (mInfoListener != null)
				mInfoListener.onInfo(mp, what, extra);
			// Returning false leaves info handling to the base player whatever the caller's
			// listener returns.
			return false;
		}
	};
	private OnPreparedListener internalOnPreparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// The caller's listener runs first, so a meta it supplies through setMeta is kept
			// instead of the derived one.
			if (mPreparedListener != null)
				mPreparedListener.onPrepared(mp);
			
			if (meta == null)
				meta = getMetaInfo(mp);
			isPrepared = true;
			play.generalEndPreparing(true, meta);
		}
	};

	/**
	 * Builds meta from the play type. For VOD and ads the duration is whole seconds by integer
	 * division, so 95500 ms gives 95. A type matching no code returns null.
	 */
	private MetaInfo getMetaInfo(MediaPlayer mp) {
		MetaInfo metaInfo = null;
		if (playType.equals(PLAYTYPE_VIDEOAD) || playType.equals(PLAYTYPE_VOD)) {
			metaInfo = new VodMetaInfo();
			((VodMetaInfo) metaInfo).videoDuration = mp.getDuration() / 1000;
		} else if (playType.equals(PLAYTYPE_LIVE)) {
			metaInfo = new LiveMetaInfo();
		} else if (playType.equals(PLAYTYPE_SHIFT)) {
			metaInfo = new ShiftMetaInfo();
		}
		return metaInfo;
	}

	private OnSeekCompleteListener internalOnSeekCompleteListener = new OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			seekTime = System.currentTimeMillis();
			play.onStateChanged("playing");
			if (mSeekCompleteListener != null)
				mSeekCompleteListener.onSeekComplete(mp);
		}
	};

	/**
	 * The state is reported before the base call, so it is sent even when the base player throws
	 * IllegalStateException.
	 */
	@Override
	public void pause() throws IllegalStateException {
		play.onStateChanged("paused");
		super.pause();
	}

	@Override
	public void prepare() throws IOException, IllegalStateException {
		play.beginPreparing();
		play.onStateChanged("preparing");
		super.prepare();
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		play.beginPreparing();
		play.onStateChanged("preparing");
		super.prepareAsync();
	}

	/**
	 * The Play is ended before the base player is released.
	 */
	@Override
	public void release() {
		play.endPlay();
		super.release();
	}

	@Override
	public void seekTo(int msec) throws IllegalStateException {
		seekTime = System.currentTimeMillis();
		play.onStateChanged("seeking");
		super.seekTo(msec);
	}

	@Override
	public void setDataSource(Context context, Uri uri)
			throws IOException, IllegalArgumentException, SecurityException,
			IllegalStateException {

		super.setDataSource(context, uri);
	}

	@Override
	public void setDataSource(FileDescriptor fd, long offset, long length)
			throws IOException, IllegalArgumentException, IllegalStateException {

		super.setDataSource(fd, offset, length);
	}

	@Override
	public void setDataSource(FileDescriptor fd) throws IOException,
			IllegalArgumentException, IllegalStateException {

		super.setDataSource(fd);
	}

	@Override
	public void setDataSource(String path) throws IOException,
			IllegalArgumentException, IllegalStateException {
		super.setDataSource(path);
	}

	@Override
	public void setLooping(boolean looping) {
		super.setLooping(looping);
	}

	/**
	 * These setters keep the listener in a field and never pass it to the base player, so the
	 * internal listeners stay registered and forward to it.
	 */
	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mBufferingUpdateListener = listener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		mCompletionListener = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		mErrorListener = listener;
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		mInfoListener = listener;
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mPreparedListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mSeekCompleteListener = listener;
	}

	@Override
	public void start() throws IllegalStateException {
		play.onStateChanged("playing");
		super.start();
	}

	@Override
	public void stop() throws IllegalStateException {
		play.onStateChanged("stopped");
		super.stop();
	}

	IVodInfoProvider mediaProvider = new IVodInfoProvider() {
		@Override
		public double getFramesPerSecond() {
			return -1;
		}

		@Override
		public double getBitrate() {
			return 0;
		}

		@Override
		public double getPosition() {
			return getCurrentPosition() / 1000.0;
		}
	};

	/**
	 * A null metaData keeps any meta already held; if none is known, preparing is not reported at
	 * all.
	 */
	public void endPrepared(Boolean isSuccessful, MetaInfo metaData) {
		if (metaData != null)
			this.meta = metaData;
		if (this.meta == null)
			return;
		this.play.generalEndPreparing(isSuccessful, this.meta);
	}

	/**
	 * The shorter overloads fill in "-" for a missing category or label and 1 for a missing value,
	 * then all call the same method on Play.
	 */
	public boolean traceEvent(String actionName, String category, String label,
			int value) {
		return this.play.traceEvent(actionName, category, label, value);
	}

	public boolean traceEvent(String actionName, String category) {
		return this.play.traceEvent(actionName, category, "-", 1);
	}

	public boolean traceEvent(String actionName, int value) {
		return this.play.traceEvent(actionName, "-", "-", value);
	}

	public boolean traceEvent(String actionName) {
		return this.play.traceEvent(actionName, "-", "-", 1);
	}

	/**
	 * Returns the id from Play; pass it to endEvent to close the event.
	 */
	public int beginEvent(String actionName, String category, String label,
			int value) {
		return this.play.beginEvent(actionName, category, label, value);
	}

	public int beginEvent(String actionName, int value) {
		return this.play.beginEvent(actionName, "-", "-", value);
	}

	public int beginEvent(String actionName) {
		return this.play.beginEvent(actionName, "-", "-", 1);
	}
	
	public int beginEvent(String actionName, String category) {
		return this.play.beginEvent(actionName, category, "-", 1);
	}
	
	public boolean endEvent(int eventId) {
		return this.play.endEvent(eventId);
	}
	public void setVisible(boolean visible){
		play.setVisibility(visible);
	}
	/**
	 * Live tracking gets 0 for both frame rate and bitrate.
	 */
	ILiveInfoProvider liveProvider = new ILiveInfoProvider() {
		@Override
		public double getFramesPerSecond() {
			return 0;
		}

		@Override
		public double getBitrate() {
			return 0;
		}
	};

	/**
	 * Shift tracking gets 0 for both rates and a null position.
	 */
	IShiftInfoProvider shiftProvider = new IShiftInfoProvider() {
		@Override
		public double getFramesPerSecond() {
			return 0;
		}

		@Override
		public double getBitrate() {
			return 0;
		}

		@Override
		public Date getPosition() {
			return null;
		}
	};

	/**
	 * Position is the player's millisecond position in seconds, so 12345 ms gives 12.345; frame
	 * rate is -1 and bitrate 0.
	 */
	IVodInfoProvider vodProvider = new IVodInfoProvider() {
		@Override
		public double getFramesPerSecond() {
			return -1;
		}

		@Override
		public double getBitrate() {
			return 0;
		}

		@Override
		public double getPosition() {
			return getCurrentPosition() / 1000.0;
		}
	};
}
