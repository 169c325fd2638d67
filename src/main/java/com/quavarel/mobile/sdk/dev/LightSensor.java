/*
 * Device class that only sets its type to LIGHT_SENSOR when it is built.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

public class LightSensor extends DumbDevice {

	private static final long serialVersionUID = 1L;

	public LightSensor() {
		super();
		setType(DeviceType.LIGHT_SENSOR);
	}

}
