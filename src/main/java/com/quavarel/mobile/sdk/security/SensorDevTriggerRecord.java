/*
 * Holds one sensor trigger event: device id, send time and location through accessors, plus a
 * public type field that is read and written directly.
 */
package com.quavarel.mobile.sdk.security;

import java.util.Date;

public class SensorDevTriggerRecord {

	private String devId;
	private Date sendTime;
	public String type;
	
	private String location;

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
