/*
 * Unlike the other plays, takes a parent play id and passes it to both the Play and its PlayLogic,
 * with the play type "adpl" and the ad play id as its own id.
 */
package com.alnonia.videotracker.play;

import android.content.Context;

import com.alnonia.videotracker.core.PlayLogic;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.provider.IVodInfoProvider;

public class VideoAdPlay extends Play {

	public VideoAdPlay(String advPlayID, String parentPlayID, String vdProfileID, String sdProfileID,
			VideoInfo videoInfo, IVodInfoProvider infoProvider, Context context) {
		super(advPlayID, parentPlayID, vdProfileID, sdProfileID, videoInfo, new PlayLogic(advPlayID,
				parentPlayID, vdProfileID, sdProfileID, videoInfo, infoProvider, "adpl", context), context);
	}
}
