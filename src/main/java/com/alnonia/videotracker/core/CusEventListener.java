/*
 * Listener type that receives CusEvent objects through fireCusEvent.
 */
package com.alnonia.videotracker.core;

import java.util.EventListener;

public interface CusEventListener extends EventListener {
	public void fireCusEvent(CusEvent e);
}
