/*
 * Keeps registered CusEventListener objects and hands each CusEvent to every one of them
 * synchronously, on the calling thread.
 */
package com.alnonia.videotracker.core;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class EventListenerManager {
	/**
	 * Registering the same listener twice keeps one entry; notify order is unspecified.
	 */
	private Set<CusEventListener> listeners=new HashSet<CusEventListener>();
	public void addCusListener(CusEventListener cel) {
		this.listeners.add(cel);
	}
	
	protected void notifies(CusEvent event) {
		CusEventListener cel = null;
		Iterator<CusEventListener> iterator = this.listeners.iterator();
		while(iterator.hasNext()) {
			cel = iterator.next();
			cel.fireCusEvent(event);
		}
	}
	
}
