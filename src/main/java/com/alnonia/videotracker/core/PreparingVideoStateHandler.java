/*
 * Takes all of its behaviour from VideoStateHandler and passes the PlayLogic on unchanged.
 */
package com.alnonia.videotracker.core;

class PreparingVideoStateHandler extends VideoStateHandler {

	public PreparingVideoStateHandler(PlayLogic playLogic) {
		super(playLogic);
	}
}
