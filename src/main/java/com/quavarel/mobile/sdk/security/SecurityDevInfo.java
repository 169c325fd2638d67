/*
 * A serializable record of one security device: its ID, whether it is alarming, and the time of
 * its last alarm. SecurityDataCenter holds a list of these. The getter returns the stored Date
 * object itself.
 */
package com.quavarel.mobile.sdk.security;

import java.io.Serializable;
import java.util.Date;

public class SecurityDevInfo implements Serializable {

	private String devId;
	
	private boolean isAlarm;
	
	private Date lastAlarmTime;
	
	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public boolean isAlarm() {
		return isAlarm;
	}

	public void setAlarm(boolean isAlarm) {
		this.isAlarm = isAlarm;
	}

	public Date getLastAlarmTime() {
		return lastAlarmTime;
	}

	public void setLastAlarmTime(Date lastAlarmTime) {
		this.lastAlarmTime = lastAlarmTime;
	}
	
	
}
