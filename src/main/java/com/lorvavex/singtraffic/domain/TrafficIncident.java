package com.lorvavex.singtraffic.domain;

import android.location.Location;

/**
 * One traffic incident from DataMall: its type (e.g. "Accident"), where it is and its message.
 */
public class TrafficIncident {
	private String type;
	private Location location;
	private String message;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
