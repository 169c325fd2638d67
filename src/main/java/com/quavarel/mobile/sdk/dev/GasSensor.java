/*
 * A DumbDevice whose constructor only sets its type to GAS_SENSOR.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

public class GasSensor extends DumbDevice {
  
	private static final long serialVersionUID = 1L;

	public GasSensor(){
		setType(DeviceType.GAS_SENSOR);
	}
}
