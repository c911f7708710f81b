/*
 * Builds a play with no parent whose PlayLogic is created right here, with the same ids, video and
 * provider and the play type "sfpl".
 */
package com.alnonia.videotracker.play;

import android.content.Context;

import com.alnonia.videotracker.core.PlayLogic;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.provider.IShiftInfoProvider;

public class ShiftPlay extends Play {

	public ShiftPlay(String playID, String vdProfileID, String sdProfileID,
			VideoInfo videoInfo, IShiftInfoProvider infoProvider, Context context) {
		super(playID, null, vdProfileID, sdProfileID, videoInfo, new PlayLogic(playID, null,
				vdProfileID, sdProfileID, videoInfo, infoProvider, "sfpl", context), context);
	}
}
