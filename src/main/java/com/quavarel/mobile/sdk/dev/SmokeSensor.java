/*
 * Smoke sensor device that adds nothing to DumbDevice beyond setting its type to SMOKE_SENSOR.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

/**
 * 烟感
 * 
 * @see DeviceType#SMOKE_SENSOR
 * 
 */
public class SmokeSensor extends DumbDevice {

	private static final long serialVersionUID = 1L;
	
	public SmokeSensor() {
		super();
		setType(DeviceType.SMOKE_SENSOR);
	}

}
