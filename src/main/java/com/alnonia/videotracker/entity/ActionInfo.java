/*
 * Value object for one user action, compared by type, name, category, label and value, so that
 * equal actions can be counted together through times. Duration, times and date are left out of
 * equality. The type changes from traced to timed only when setDuration is called.
 */
package com.alnonia.videotracker.entity;

import java.util.Date;

/**
 * A user action: a traced event, or a timed event that carries its duration in milliseconds.
 */
public class ActionInfo {

	public static final int TYPE_TRACED = 0;
	public static final int TYPE_TIMED = 1;

	private String _actionName = null;
	private String _category = null;
	private String _label = null;
	private int _value = 0;
	private int _type = TYPE_TRACED;
	private double _duration = 0;
	private int _times = 1;
	private Date _date = null;

	public ActionInfo(String action, String category, String label, int value) {
		_actionName = action;
		_category = category;
		_label = label;
		_value = value;
	}

	/**
	 * The long duration widens to double in setDuration, which also marks the action as timed.
	 */
	public ActionInfo(String action, String category, String label, int value, long duration) {
		this(action, category, label, value);
		setDuration(duration);
	}

	public String getActionName() {
		return _actionName;
	}

	public String getCategory() {
		return _category;
	}

	public String getLabel() {
		return _label;
	}

	public int getValue() {
		return _value;
	}

	public int getType() {
		return _type;
	}

	public double getDuration() {
		return _duration;
	}

	/**
	 * An action with a duration is a timed one.
	 */
	public void setDuration(double duration) {
		_duration = duration;
		_type = TYPE_TIMED;
	}

	public int getTimes() {
		return _times;
	}

	public void setTimes(int times) {
		_times = times;
	}

	public Date getDate() {
		return _date;
	}

	public void setDate(Date date) {
		_date = date;
	}

	/**
	 * Actions of the same type with the same name, category, label and value are one action.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ActionInfo)) {
			return false;
		}
		ActionInfo a = (ActionInfo) o;
		// String.valueOf makes null fields comparable without a null check, so two null labels
		// count as equal.
		return _type == a._type && _value == a._value && String.valueOf(_actionName).equals(String.valueOf(a._actionName))
				&& String.valueOf(_category).equals(String.valueOf(a._category))
				&& String.valueOf(_label).equals(String.valueOf(a._label));
	}

	@Override
	public int hashCode() {
		// Uses only name and value, both part of equals, so equal actions always share a hash;
		// name "play" with value 2 gives "play".hashCode()*31+2.
		return String.valueOf(_actionName).hashCode() * 31 + _value;
	}
}
