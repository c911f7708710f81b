/*
 * Holds a MediaPlayer reference with caller-set frame rate, bitrate and a Date position for
 * shifted playback. Every getter returns a stored field rather than querying the player.
 */
package com.alnonia.videotracker.provider;

import android.media.MediaPlayer;

import java.util.Date;

public class MediaPlayerShiftInfoProvider implements IShiftInfoProvider {
	private MediaPlayer _mediaPlayer;
	private double _bitrate= 0.0;
	private double _framesPerSecond= -1.0;
	/**
	 * The position stays null until setPosition is called, so callers of getPosition must handle
	 * null.
	 */
	private Date _position = null;
	
	public MediaPlayerShiftInfoProvider(MediaPlayer mediaPlayer){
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
	public Date getPosition(){
		return _position;
	}
	public void setPosition(Date position)
	{
		_position = position;
	}
}
