/*
 * Takes all of its behaviour from VideoStateHandler and passes the PlayLogic on unchanged.
 */
package com.alnonia.videotracker.core;

class StoppedVideoStateHandler extends VideoStateHandler {

	public StoppedVideoStateHandler(PlayLogic playLogic) {
		super(playLogic);
	}
}
