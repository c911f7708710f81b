/*
 * Builds a play with no parent whose PlayLogic is created right here, with the same ids, video and
 * provider and the play type "lvpl".
 */
package com.alnonia.videotracker.play;

import android.content.Context;

import com.alnonia.videotracker.core.PlayLogic;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.provider.ILiveInfoProvider;

public class LivePlay extends Play {

	public LivePlay(String playID, String vdProfileID, String sdProfileID,
			VideoInfo videoInfo, ILiveInfoProvider infoProvider, Context context) {
		super(playID, null, vdProfileID, sdProfileID, videoInfo, new PlayLogic(playID, null,
				vdProfileID, sdProfileID, videoInfo, infoProvider, "lvpl", context), context);
	}
}
