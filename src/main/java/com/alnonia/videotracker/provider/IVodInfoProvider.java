/*
 * Provider that VodPlay and VideoAdPlay take, adding a numeric position.
 */
package com.alnonia.videotracker.provider;

public interface IVodInfoProvider extends IInfoProvider {
	/**
	 * Playback position in seconds.
	 */
	public double getPosition();
}
