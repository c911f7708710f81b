/*
 * Adds nothing to VideoStateHandler; the constructor only passes the PlayLogic on.
 */
package com.alnonia.videotracker.core;

class SeekingVideoStateHandler extends VideoStateHandler {

	public SeekingVideoStateHandler(PlayLogic playLogic) {
		super(playLogic);
	}
}
