/*
 * Pairs an event source with a string key naming the event, and both can be changed after
 * construction.
 */
package com.alnonia.videotracker.core;

import java.util.EventObject;

public class CusEvent extends EventObject
{

  private static final long serialVersionUID = 1L;

  /**
   * Shadows the inherited EventObject source, so setSource changes what getSource returns while
   * the superclass keeps the constructor's value.
   */
  private Object source;

  private String eventKey = null;

  public CusEvent(Object source, String eventKey)
  {
    super(source);
    this.source = source;
    this.eventKey = eventKey;
  }

  @Override
  public Object getSource()
  {
    return source;
  }

  public void setSource(Object source)
  {
    this.source = source;
  }

  public String getEventKey()
  {
    return eventKey;
  }

  public void setEventKey(String eventKey)
  {
    this.eventKey = eventKey;
  }

}
