/*
 * Base of the live, shift and vod provider interfaces.
 */
package com.alnonia.videotracker.provider;

/**
 * Figures a player reports about the stream it plays.
 */
public interface IInfoProvider {
	public double getFramesPerSecond();
	public double getBitrate();
}
