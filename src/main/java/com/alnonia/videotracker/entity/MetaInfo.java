/*
 * Plain holder with public fields and matching getters; all figures start at zero, and bitrate
 * changes start disallowed until the app sets them.
 */
package com.alnonia.videotracker.entity;

/**
 * Stream figures the app knows once the video is prepared.
 */
public class MetaInfo {

	public boolean isBitrateChangeable = false;
	public int bitrateKbps = 0;
	public double framesPerSecond = 0;

	public boolean getIsBitrateChangeable() {
		return isBitrateChangeable;
	}

	public int getBitrateKbps() {
		return bitrateKbps;
	}

	public double getFramesPerSecond() {
		return framesPerSecond;
	}
}
