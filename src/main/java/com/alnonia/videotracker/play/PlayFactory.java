/*
 * Maps a play type string to a new play of the matching class, getting the tracker for the two
 * profile ids first. The provider is cast to the interface that type needs, so a mismatched
 * provider throws ClassCastException.
 */
package com.alnonia.videotracker.play;

import android.content.Context;

import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.provider.IInfoProvider;
import com.alnonia.videotracker.provider.ILiveInfoProvider;
import com.alnonia.videotracker.provider.IShiftInfoProvider;
import com.alnonia.videotracker.provider.IVodInfoProvider;
import com.alnonia.videotracker.util.UniqueIDGenerator;

/**
 * Makes the play for a play type through the tracker of the profile pair, so that it is registered
 * and gets the user id. Returns null for an unknown type.
 */
public class PlayFactory {

	public static Play getPlayInstance(String playType, String vdProfileID, String sdProfileID,
			VideoInfo videoInfo, IInfoProvider infoProvider, Context context) {
		VideoTracker tracker = VideoTracker.getInstance(vdProfileID, sdProfileID, context);
		if ("vopl".equals(playType)) {
			return tracker.newVodPlay(videoInfo, (IVodInfoProvider) infoProvider);
		} else if ("lvpl".equals(playType)) {
			return tracker.newLivePlay(videoInfo, (ILiveInfoProvider) infoProvider);
		} else if ("sfpl".equals(playType)) {
			return tracker.newShiftPlay(videoInfo, (IShiftInfoProvider) infoProvider);
		} else if ("adpl".equals(playType)) {
			// Ad plays skip the tracker's factory methods: a fresh id is generated here, and the
			// play is registered under it with addPlay, with no parent id.
			String advPlayID = UniqueIDGenerator.Generate();
			VideoAdPlay play = new VideoAdPlay(advPlayID, null, vdProfileID, sdProfileID, videoInfo,
					(IVodInfoProvider) infoProvider, context);
			tracker.addPlay(advPlayID, play);
			return play;
		}
		return null;
	}
}
