/*
 * Holds a MediaPlayer reference with caller-set frame rate and bitrate, and reads the playback
 * position for on-demand video from the player itself.
 */
package com.alnonia.videotracker.provider;

import android.media.MediaPlayer;

public class MediaPlayerVodInfoProvider implements IVodInfoProvider {
	
	private MediaPlayer _mediaPlayer;
	private double _bitrate= 0.0;
	private double _framesPerSecond= -1.0;
	
	public MediaPlayerVodInfoProvider(MediaPlayer mediaPlayer){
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
	/**
	 * Converts the player's millisecond position to seconds, so 2500 becomes 2.5. A null player or
	 * any thrown exception yields -1 instead.
	 */
	public double getPosition() {
		if(_mediaPlayer!=null){
			try{
				return _mediaPlayer.getCurrentPosition() / 1000.0;
			}catch (Exception ex) {
				return -1;
			}
		}
		return -1;
	}
}
