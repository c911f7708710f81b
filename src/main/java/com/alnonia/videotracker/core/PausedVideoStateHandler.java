/*
 * Adds nothing to VideoStateHandler; the constructor only passes the PlayLogic on.
 */
package com.alnonia.videotracker.core;

class PausedVideoStateHandler extends VideoStateHandler {

	public PausedVideoStateHandler(PlayLogic playLogic) {
		super(playLogic);
	}
}
