/*
 * Takes all of its behaviour from VideoStateHandler and passes the PlayLogic on unchanged.
 */
package com.alnonia.videotracker.core;

class InitialVideoStateHandler extends VideoStateHandler {

	public InitialVideoStateHandler(PlayLogic playLogic) {
		super(playLogic);
	}
}
