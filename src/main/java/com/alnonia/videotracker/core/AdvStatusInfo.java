/*
 * Mutable state of one ad play: its id, its video and whether it has finished.
 */
package com.alnonia.videotracker.core;

import com.alnonia.videotracker.entity.VideoInfo;

/**
 * 广告播放的状态
 */
public class AdvStatusInfo {
	public String advPlayID = null;
	public VideoInfo videoInfo = null;
	public boolean isFinished = false;
}
