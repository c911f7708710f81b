/*
 * Holds a MediaPlayer reference with frame-rate and bitrate values that callers set and read back
 * for live playback. Neither getter queries the player.
 */
package com.alnonia.videotracker.provider;

import android.media.MediaPlayer;

public class MediaPlayerLiveInfoProvider implements ILiveInfoProvider {
	private MediaPlayer _mediaPlayer;
	private double _bitrate= 0.0;
	/**
	 * Frame rate starts at -1.0 and bitrate at 0.0 until the matching setter is called.
	 */
	private double _framesPerSecond= -1.0;
	
	public MediaPlayerLiveInfoProvider(MediaPlayer mediaPlayer){
		_mediaPlayer = mediaPlayer;
	}
	
	public MediaPlayer getMediaPlayer(){
		return _mediaPlayer;
	}
	
	public double getFramesPerSecond(){
		return _framesPerSecond;
	}
	public void setFramesPerSecond(double framesPerSecond){
		_framesPerSecond = framesPerSecond;
	}
	public double getBitrate(){
		return _bitrate;
	}
	public void setBitrate(double bitrate){
		_bitrate=bitrate;
	}
}
