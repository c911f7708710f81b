/*
 * Read view of a play session for code that holds one: its statistics result, state strings,
 * flags, info provider and event manager, with only the creation time settable.
 */
package com.alnonia.videotracker.core;

import com.alnonia.videotracker.provider.IInfoProvider;

import java.util.Date;

public interface IPlayLogic {
	public Date getPlayerCreateTime();
	public void setPlayerCreateTime(Date playerCreateTime);
	public int getPlayedCount();
	public int getVisibility();
	public boolean getIsEnd();
	public String getPlayCmd();
	public IInfoProvider getInfoProvider();
	public boolean getIsSuccessfullyEnd();
	public EventListenerManager getPlayLogicEventListenerManager();
	public GeneralStatisticsVideoResult getVideoResult();
	public String getCurrentState();
	public String getOldVideoState();
}
