/*
 * Adds the video duration to the MetaInfo figures.
 */
package com.alnonia.videotracker.entity;

public class VodMetaInfo extends MetaInfo {

	/**
	 * Duration of the video in seconds.
	 */
	public double videoDuration = 0;
}
