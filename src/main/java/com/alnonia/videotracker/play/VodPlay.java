/*
 * Builds a play with no parent whose PlayLogic is created right here, with the same ids, video and
 * provider and the play type "vopl".
 */
package com.alnonia.videotracker.play;

import android.content.Context;

import com.alnonia.videotracker.core.PlayLogic;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.provider.IVodInfoProvider;

public class VodPlay extends Play {

	public VodPlay(String playID, String vdProfileID, String sdProfileID,
			VideoInfo videoInfo, IVodInfoProvider infoProvider, Context context) {
		super(playID, null, vdProfileID, sdProfileID, videoInfo, new PlayLogic(playID, null,
				vdProfileID, sdProfileID, videoInfo, infoProvider, "vopl", context), context);
	}
}
