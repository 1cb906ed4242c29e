/*
 * Carries one sensor reading as a name, a timestamp and a value of any type, set through plain
 * setters; toString joins the three with spaces, with the time formatted to milliseconds.
 */
package it.evratia.ienergy.domain;

import it.evratia.ienergy.util.DateUtil;

import java.util.Date;

/**
 * A measure of one sensor: its name, its time and its value.
 */
public class Survey {

	private String name = null;
	private Date timestamp = null;
	private Object value = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// Formatting goes through DateUtil, so the timestamp must be set before the survey is
		// printed.
		return String.format("%s %s %s", name, DateUtil.toStringFormatted(timestamp), value);
	}
}
